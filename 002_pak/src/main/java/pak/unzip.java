/*
 * Replaces the files in the libs folder beside the working directory with those packed in
 * SmaliViewer.zip, then starts the unpacked SmaliViewer.jar as a separate process and exits. main
 * derives the working directory's parent, empties libs with clearDirectory, unpacks with
 * extractZip, and then deletes the zip. extractZip writes each non-empty file entry flat into
 * parent/libs, checking every output path with checkInside, and ensureFile creates missing parent
 * folders. The clearing runs before unpacking, so files from earlier runs do not remain beside the
 * new ones.
 */
package pak;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class unzip{
	public static void main(String[] args){
		String user_dir = System.getProperty("user.dir");
		String parent = null;
		// The separator is escaped so split's regex treats it literally; "/home/u/app" splits into
		// "", "home", "u" and "app".
		String [] segments = user_dir.split("\\"+File.separator);
		// The last segment is skipped, so parent becomes the working directory's parent: for the
		// example, i=0 gives "", i=1 "/home", i=2 "/home/u"; with a single segment parent stays
		// null.
		for(int i = 0;i < segments.length-1;i++){
			if(i == 0){
				parent = segments[0];
			}else {
				parent = parent+File.separator+segments[i];
			}
		}
		System.out.println(user_dir);
		System.out.println(parent);
		
		String zip = parent + File.separator + "SmaliViewer.zip";
		String lib = parent + File.separator + "libs";
		clearDirectory(lib);
		try {
			extractZip(zip, parent);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The zip is deleted even when extraction failed, because the IOException above is only
		// printed.
		File zipFile = new File(zip);
		if(zipFile.isFile()&&zipFile.exists()){
			zipFile.delete();
		}
		try {
			// An interrupt during either pause is swallowed, so main then returns without
			// launching or without calling exit.
			Thread.sleep(2000);
			String[] cmd = {"java", "-jar", lib + File.separator+"SmaliViewer.jar", "-xmx1024m"};
			Runtime.getRuntime().exec(cmd);
			Thread.sleep(1000);
			System.exit(0);
		} catch (InterruptedException e) {
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	 
	/* 解压缩zip包，文件统一解压到目标目录下的libs目录 
     * @param zipPath 
     *       zip的全路径 
     * @param descDir 
     *       解压的目标目录 
     */ 
	private static void extractZip(String zipPath, String descDir) throws IOException{  
		ZipFile zip = null;
		InputStream in = null;
		OutputStream out = null;
		try{
			zip = new ZipFile(zipPath);
			
			// With no target, output goes to a folder named like the zip minus its extension, e.g.
			// "a/b.zip" gives "a/b".
			if (descDir == null || "".equals(descDir)) {  
	            descDir = zipPath.substring(0, zipPath.lastIndexOf("."));  
	        }  
			
			Enumeration<? extends ZipEntry> entries;
			
			if ((entries = zip.entries()) != null){  
	            while (entries.hasMoreElements()) {  
	            	ZipEntry entry = null;  
	                if ((entry = entries.nextElement()).isDirectory()) {  
	                    continue;  
	                }
	                // Entries of size zero or unknown size (-1) take the else branch and are
	                // created as directories under descDir, keeping their full entry path.
	                if(entry.getSize() > 0){
	                	System.out.println(entry.getName());
	                	String jarname = "";
	                	if(entry.getName().contains("/")){
	                		String []segments = entry.getName().split("/");
	                		// Only the last path segment is kept, so "x/y/a.jar" is written flat
	                		// as "libs/a.jar".
	                		jarname = segments[segments.length-1];
	                	}else{
	                		jarname = entry.getName();
	                	}
	                	
	                	String outName = descDir + File.separator+"libs"+File.separator + jarname;
	                	// Rejects a name that resolves outside libs, such as an entry whose last
	                	// segment is "..".
	                	checkInside(descDir + File.separator+"libs", outName);
	                	File outFile = ensureFile(outName, false);
	                	out = new BufferedOutputStream(new FileOutputStream(outFile));
	                	
	                	in = zip.getInputStream(entry); 
	                	byte[] buffer = new byte[4096];  
	                	int readLen = 0;  
	                	// read returns -1 at the end of the entry; a return of 0 writes nothing
	                	// and the loop continues.
	                	while ((readLen = in.read(buffer, 0, buffer.length)) >= 0) {  
	                		out.write(buffer, 0, readLen);  
	                	}
	                	out.flush();
	                	out.close();
	                }else{
	                	String dirName = descDir + File.separator + entry.getName();
	                	checkInside(descDir, dirName);
	                	ensureFile(dirName, true);
	                }
	            }  
	        }
        } finally  
        {  
            // out and in point to the last entry's streams; if copying fails midway, the streams
            // still open are closed here.
            if (zip != null)  
                zip.close();  
            if (in != null)  
                in.close();  
            if (out != null)  
                out.close();  
        } 
	 } 
	
	// 确认文件路径位于目标目录之内
    private static void checkInside(String baseDir, String fileName) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(fileName).getCanonicalPath();
        // The separator is appended so a sibling such as "/x/libs2" is not taken as inside
        // "/x/libs".
        if (!target.equals(base) && !target.startsWith(base + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + fileName);
        }
    }

	// 创建File文件以及父级目录  
    private static File ensureFile(String fileName, boolean isDir) {  
        File file = new File(fileName);  
        if (isDir) {  
            file.mkdirs();  
        } else {  
            if (!file.getParentFile().exists()) {  
                file.getParentFile().mkdirs();  
                file = new File(file.getAbsolutePath());  
            }  
        }  
        return file;  
    }
    // 递归删除目录下的所有文件（保留子目录），存在子目录时返回true
    private static boolean clearDirectory(String filepath){
    	boolean hasSubfolder = false;
        File file = new File(filepath);
        if(! file.exists()){
            return false;
        }
        if(!file.isDirectory()){
            return false;
        }
        String[] tempfile = file.list();
        File temp = null;
        for(int i = 0;i<tempfile.length; i++){
            if(filepath.endsWith(File.separator)){
                temp = new File(filepath+tempfile[i]);
            }
            else{
                temp = new File(filepath+File.separator+tempfile[i]);
            }
            if(temp.isFile()){
                temp.delete();
            }
            if(temp.isDirectory()){
            	hasSubfolder = true;
                clearDirectory(filepath+File.separator+tempfile[i]);
            }
        }  
        
        return hasSubfolder;
    }
    
}
