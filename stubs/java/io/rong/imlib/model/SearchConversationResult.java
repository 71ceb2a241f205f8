// Stand-in for the IM SDK's search hit: a conversation and how many of its stored messages matched.
package io.rong.imlib.model;

public class SearchConversationResult {
    private Conversation conversation;
    private int matchCount;

    public Conversation getConversation() { return conversation; }
    public void setConversation(Conversation c) { this.conversation = c; }
    public int getMatchCount() { return matchCount; }
    public void setMatchCount(int n) { this.matchCount = n; }
}
