package com.lanbenia.mov.LanguageButton;

/**
 * Language preference values and the locale code at the same index.
 */
public class LanguageButton {
    public static final String[] textLanguagesValue = {"english", "arabic"};
    public static final String[] localeCodes = {"EN", "AR"};
    public static final int language_count = textLanguagesValue.length;
}
