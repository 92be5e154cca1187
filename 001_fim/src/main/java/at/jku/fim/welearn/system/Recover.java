/*
 * Command-line tool that reads one serialized DefaultWindowManager from the file named by its
 * single argument. It prints the object and writes it back to the same file with Java
 * serialization. If the file is missing, cannot be read or written, or holds an unknown class, the
 * tool prints a message and the usage text and exits with status -1.
 */
package at.jku.fim.welearn.system;

import at.jku.fim.welearn.objects.winman.DefaultWindowManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A main class that will read a window manager and rewrite the serialized file.
 * 
 * @see DefaultWindowManager
 * 
 */

public class Recover {

	public static void main(String args[])
	{
		DefaultWindowManager winman;
		FileInputStream fin;
		ObjectInputStream in;
		FileOutputStream fout;

		// Exactly one argument is needed, and System.exit stops the JVM here, so the code below
		// never runs with a wrong count.
		if (args.length != 1) {
			System.out.println("Recover: Wrong number of arguments");
			usage();
			System.exit(-1);
		}
		
		try {
			fin = new FileInputStream(args[0]);
			in = new ObjectInputStream(fin);
			winman = (DefaultWindowManager)in.readObject();
			
			System.out.println(winman);
			// The object is fully in memory before the same path is reopened, since opening a
			// FileOutputStream truncates the file.
			in.close();
			fout = new FileOutputStream(args[0]);
			ObjectOutputStream out = new ObjectOutputStream(fout);
			out.writeObject(winman);
			
			// closing the object stream flushes its buffer and closes fout
			out.close();
		} catch (FileNotFoundException e) {
			System.out.println("'" + args[0] + "' was not found.");
			usage();
			System.exit(-1);
		} catch (IOException e) {
			System.out.println("Error while reading or writing to: " + args[0]);
			System.out.println(e.getMessage());
			e.printStackTrace(System.out);
			usage();
			System.exit(-1);
		} catch (ClassNotFoundException e) {
			System.out.println("Error while loading object from: " + args[0]);
			System.out.println(e.getMessage());
			e.printStackTrace(System.out);
			usage();
			System.exit(-1);
		}
		
	}

	private static void usage()
	{
		System.out.println("Usage: java -cp ... at.jku.fim.welearn.system.Recover <path>");
		System.out.println("       Where <path> is the path to a serialized file of class DefaultWindowManager");	
	}	
	
}
