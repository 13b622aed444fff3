/*
 * Saves one object by Java serialization to dir/name and reads it back; a save replaces any
 * earlier file, and reading a file never saved gives null.
 */
package com.quatetia.baby.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Java serialization of one object to the file dir/name. */
public class SerializableUtil {
	public static void SaveObject(String dir, String name, Object obj) throws IOException {
		// The result is ignored: if the directory can't be made, opening the stream below throws
		// instead.
		new File(dir).mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)));
		try {
			out.writeObject(obj);
		} finally {
			out.close();
		}
	}

	/** null when the file is absent. */
	public static Object ReadObject(String dir, String name) throws IOException, ClassNotFoundException {
		File file = new File(dir, name);
		if (!file.exists())
			return null;
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
