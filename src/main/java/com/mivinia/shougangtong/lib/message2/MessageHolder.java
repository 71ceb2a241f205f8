/*
 * Small wrappers that carry chat SDK values as single objects: a connection status, and a message
 * list that may come with one message. An empty marker class is also declared.
 */
package com.mivinia.shougangtong.lib.message2;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;

public class MessageHolder {
    public static class ConnectionStatusHolder {
        private RongIMClient.ConnectionStatusListener.ConnectionStatus status;

        public ConnectionStatusHolder(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
            this.status = status;
        }

        public RongIMClient.ConnectionStatusListener.ConnectionStatus getStatus() {
            return status;
        }
    }

    public static class MessageListHolder {
        private ArrayList<Message> messages;
        private Message message;

        /**
         * Sets both fields. The single-argument constructors below set only one field, so the
         * other getter returns null.
         */
        public MessageListHolder(ArrayList<Message> messages, Message message) {
            this.messages = messages;
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }

        public ArrayList<Message> getMessages() {
            return messages;
        }

        /**
         * Leaves messages null, so getMessages on a holder built this way returns null.
         */
        public MessageListHolder(Message message) {
            this.message = message;
        }

        /**
         * Leaves message null, so getMessage on a holder built this way returns null.
         */
        public MessageListHolder(ArrayList<Message> messages) {
            this.messages = messages;
        }
    }

    public static class Placeholder {
    }
}
