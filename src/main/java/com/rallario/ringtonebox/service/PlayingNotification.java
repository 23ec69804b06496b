/*
 * Declares an empty class with no members or behavior.
 */
package com.rallario.ringtonebox.service;

public class PlayingNotification {
}
