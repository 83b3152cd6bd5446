/*
 * Holds pinyin pieces in a 27-way trie and tells whether a whole string is one stored piece. Slots
 * 0–25 take 'a'–'z' as the char minus 97. Slot 26 holds a '$' leaf marking that the path so far
 * ends a word, so a bare prefix such as "gon" on the way to "gong" does not match.
 */
package com.mibelia.service;

/**
 * <p>
 * 拼音字典树
 * </p>
 * 
 */

public class PyTree {
	public static final int POINTS_SIZE     = 27;

	class TrieNode {
		char key;
		TrieNode[] points    = null;
		NodeKind kind = null;
	}

	enum NodeKind {
		LN, BN
	}

	class LeafNode extends TrieNode {

		LeafNode(char c) {
			this.key = c;
			this.kind = NodeKind.LN;
		}
	}

	// 不属于叶子节点
	class BranchNode extends TrieNode {

		BranchNode(char c) {
			this.key = c;
			this.kind = NodeKind.BN;
			this.points = new TrieNode[POINTS_SIZE];
		}
	}

	private TrieNode root;

	public PyTree() {
		root = new BranchNode(' ');
	}

	public void insert(String w) {
		TrieNode cNode = root;
		// '$' 标记词尾，存放在下标 26
		String realWord = w + "$";
		char[] datas = realWord.toCharArray();
		// Existing branches are reused, so words sharing a prefix share nodes; the '$' step only
		// sets the end leaf.
		for (int i = 0; i < datas.length; i++) {
			if (datas[i] == '$') {
				cNode.points[26] = new LeafNode(datas[i]);
			} else {
				try {
					if (cNode.points[datas[i] - 97] == null) {
						cNode.points[datas[i] - 97] = new BranchNode(datas[i]);
						cNode = cNode.points[datas[i] - 97];
					} else {
						cNode = cNode.points[datas[i] - 97];
					}
				} catch (ArrayIndexOutOfBoundsException aioobe) {
					aioobe.printStackTrace();
				}

			}
		}

	}

	public boolean fullMatch(String w) {
		TrieNode cNode = root;
		char[] datas = w.toCharArray();
		for (int i = 0; i < datas.length; i++) {
			// A character outside a–z is in no word, as insert skips it.
			if (datas[i] < 'a' || datas[i] > 'z') {
				return false;
			}
			 TrieNode node = cNode.points[datas[i] - 97];
			if (node == null) {
				return false;
			} else {
				 cNode = node;
			}

			// The end leaf is checked only after the last character; an empty string skips the
			// loop and returns false.
			if (i == datas.length - 1) {
				cNode = cNode.points[26];
				if (cNode != null && cNode.key == '$') {
					return true;
				}
			}
		}
		return false;
	}
}
