package com.sylarix.lib;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs a command and returns its exit code. If the command can't start, call() throws.
 */
public class ProcessCallable implements Callable<Integer> {

	private final List<String> mCmdline;
	private final File mWorkDir;
	private final boolean mRedirectErrorStream;
	private volatile Process mProcess;

	/**
	 * A null workDir runs the command in the current directory.
	 */
	public ProcessCallable(List<String> cmdline, File workDir, boolean redirectErrorStream) {
		mCmdline = cmdline;
		mWorkDir = workDir;
		mRedirectErrorStream = redirectErrorStream;
	}

	@Override
	public Integer call() throws Exception {
		mProcess = new ProcessBuilder(mCmdline).directory(mWorkDir).redirectErrorStream(mRedirectErrorStream).start();
		// The output is read and dropped, so a full pipe cannot stop the process.
		InputStream out = mProcess.getInputStream();
		byte[] buffer = new byte[4096];
		while (out.read(buffer) != -1) {
		}
		return mProcess.waitFor();
	}

	public void killProcess() {
		Process process = mProcess;
		if (process != null)
			process.destroy();
	}
}
