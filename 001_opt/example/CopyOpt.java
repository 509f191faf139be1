import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import com.sm.opt.ClassOpt;

// Example caller: copies a class byte by byte and returns how many bytes it copied, -1 on an error.
public class CopyOpt implements ClassOpt {
	public int opt(DataInput sourceInput, DataOutput targetDataOut) {
		int n = 0;
		try {
			while (true) {
				targetDataOut.writeByte(sourceInput.readByte());
				n++;
			}
		} catch (EOFException e) {
			return n;
		} catch (IOException e) {
			return -1;
		}
	}

	public static void main(String[] args) throws IOException {
		try (DataInputStream in = new DataInputStream(new FileInputStream(args[0]));
				DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1]))) {
			System.out.println(new CopyOpt().opt(in, out));
		}
	}
}
