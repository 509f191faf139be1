// Stand-in for the program that pak.unzip starts (libs/SmaliViewer.jar), which is not in this
// repository: it only appends "started" and its arguments to viewer.log in its working folder.
import java.io.FileWriter;
import java.io.IOException;

public class SmaliViewer {
	public static void main(String[] args) throws IOException {
		try (FileWriter log = new FileWriter("viewer.log", true)) {
			log.write("started " + String.join(" ", args) + "\n");
		}
	}
}
