/*
 * Runs a command string in a new sh or su process, writing it to the shell's stdin followed by
 * exit. It collects standard output and error output line by line into a CommandResult.
 */
package com.nornezo.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 执行 shell 命令
 */
public class ShellUtils {

	private ShellUtils() {
	}

	/**
	 * 执行命令
	 * @param command 命令
	 * @param isRoot 是否以 su 执行，否则用 sh
	 * @return 执行结果，result 为退出码，失败时为 -1
	 */
	public static CommandResult execCommand(String command, boolean isRoot) {
		Process process = null;
		StringBuilder successMsg = new StringBuilder();
		StringBuilder errorMsg = new StringBuilder();
		// Stays -1 if any step throws; output gathered before the failure is still returned.
		int result = -1;
		try {
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.write(command.getBytes());
			// The trailing exit makes the shell end after the command, so the output readers reach
			// end-of-stream and waitFor returns.
			os.writeBytes("\nexit\n");
			os.flush();
			os.close();

			// 错误输出另起线程读，免得子进程写满错误输出管道而阻塞
			final BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			Thread errReader = new Thread() {
				@Override
				public void run() {
					try {
						readAll(err, errorMsg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			errReader.start();
			readAll(new BufferedReader(new InputStreamReader(process.getInputStream())), successMsg);
			// Joined before waitFor so errorMsg is complete when the result is built.
			errReader.join();
			result = process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return new CommandResult(result, successMsg.toString(), errorMsg.toString());
	}

	/**
	 * Joins lines with '\n' and no trailing newline, so output "a\nb\n" becomes "a\nb".
	 */
	private static void readAll(BufferedReader reader, StringBuilder sb) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(line);
		}
		reader.close();
	}

	/**
	 * 命令执行结果
	 */
	public static class CommandResult {
		/** 退出码，-1 表示执行失败 **/
		public int result;
		/** 标准输出 **/
		public String successMsg;
		/** 错误输出 **/
		public String errorMsg;

		public CommandResult(int result, String successMsg, String errorMsg) {
			this.result = result;
			this.successMsg = successMsg;
			this.errorMsg = errorMsg;
		}
	}
}
