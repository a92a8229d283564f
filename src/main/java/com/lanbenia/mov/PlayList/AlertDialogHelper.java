/*
 * Declares an empty class in the playlist package with no members.
 */
package com.lanbenia.mov.PlayList;

public class AlertDialogHelper {
}
