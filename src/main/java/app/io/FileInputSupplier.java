/*
 * Supplies a new FileInputStream on the same stored file on each call to open; the caller must
 * close each stream.
 */
package app.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileInputSupplier implements InputSupplier<FileInputStream> {
	
	private final File file;
	
	public FileInputSupplier(File file) {
		super();
		this.file = file;
	}
	
	@Override
	public FileInputStream open() throws FileNotFoundException {
		return new FileInputStream(this.file);
	}
	
}
