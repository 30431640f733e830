package com.freshchat.consumer.sdk.beans;

/** Stand-in for Freshchat's Message bean: a chat message (the stand-in service never sends one). */
public class Message {
}
