/*
 * Prints to standard output only while the public isShow switch is true.
 */
package com.welvalin.app.util;

/**
 * 日志打印
 */
public class Log {
	public static boolean isShow = true;
	
	public static void println(String log){
		if(isShow){
			System.out.println(log);
		}
	}
}
