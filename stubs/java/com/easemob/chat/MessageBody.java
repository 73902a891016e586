// Stand-in for the Easemob chat SDK 2.x class MessageBody: the content of a chat message.
package com.easemob.chat;

public abstract class MessageBody {
}
