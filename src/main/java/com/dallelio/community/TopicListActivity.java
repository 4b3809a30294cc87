/*
 * Declares a class with no members and no superclass beyond Object.
 */
package com.dallelio.community;

public class TopicListActivity {}
