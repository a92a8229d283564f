/*
 * Offers a logging entry point whose body discards every message.
 */
package com.lanbenia.mov;

public class TagLogger {
	public static void log(String tag, String text){
	}
}
