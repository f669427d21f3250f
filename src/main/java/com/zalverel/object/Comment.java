/*
 * A comment record holding its post, its author and its text, each set once in the constructor.
 */
package com.zalverel.object;

public class Comment {

	private Post post;
	private User author;
	private String content;

	public Comment(Post post, User author, String content) {
		this.post = post;
		this.author = author;
		this.content = content;
	}

	public Post getPost() {
		return post;
	}

	public User getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}
}
