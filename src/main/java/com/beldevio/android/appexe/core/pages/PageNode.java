/*
 * A node in a chain of pages keyed by reference ID, with one child at most and a link back to its
 * parent.
 */
package com.beldevio.android.appexe.core.pages;

public class PageNode {
	
	private PageNode parent = null;
	private PageNode child = null;
	private String referenceID;
	
	public PageNode(String referenceID) {
		parent = null;
		this.referenceID = referenceID;
	}
	/**
	 * Replaces any earlier child without clearing that child's parent link.
	 */
	public void addChildNode(PageNode child) {
		child.parent = this;
		this.child = child;
	}
	
	public void removeChildNode() {
		this.child = null;
	}
	
	public PageNode getParent() {
		return parent;
	}
	
	public PageNode getChild() {
		return this.child;
	}
	
	public String getReferenceID() {
		return referenceID;
	}
}
