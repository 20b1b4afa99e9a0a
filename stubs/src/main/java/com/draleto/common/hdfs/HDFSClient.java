// Stand-in for the maker's HDFSClient: hands on to hadoop-common's FileSystem (the local disk on this machine).
package com.draleto.common.hdfs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;

public class HDFSClient {

	private static FileSystem fileSystem() throws IOException {
		return FileSystem.get(new Configuration());
	}

	public static boolean exists(String path) throws IOException {
		return fileSystem().exists(new Path(path));
	}

	public static boolean isFile(String path) throws IOException {
		return fileSystem().getFileStatus(new Path(path)).isFile();
	}

	public static boolean isFileEmpty(String path) throws IOException {
		return fileSystem().getFileStatus(new Path(path)).getLen() == 0;
	}

	public static InputStream open(String path) throws IOException {
		return fileSystem().open(new Path(path));
	}

	/** The files directly in the folder that the filter accepts. */
	public static List<Path> getFiles(String path, PathFilter filter) throws IOException {
		List<Path> files = new ArrayList<Path>();
		for (FileStatus status : fileSystem().listStatus(new Path(path), filter)) {
			if (status.isFile()) {
				files.add(status.getPath());
			}
		}
		return files;
	}
}
