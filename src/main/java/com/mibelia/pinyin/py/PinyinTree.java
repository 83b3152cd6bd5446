package com.mibelia.pinyin.py;

public class PinyinTree {
	/**
	 * 26 letter slots, plus slot 26 for the end marker.
	 */
	public static final int POINTS_SIZE = 27;
	private TrieNode root = new BranchNode(' ');
	enum NodeKind {LN, BN};
	public void insert(String word){
		TrieNode p = root;
		// fullMatch accepts a word only if its last node holds this leaf, so a prefix like "zho"
		// does not match.
		char[] q = (word+"$").toCharArray();//$为结束标记
		for(int i = 0; i < q.length; i++){
			if(q[i] == '$'){
				TrieNode node = new LeafNode('$');
				p.points[26] = node;
			}else{
				/** 首字符为a -> 97，则存在index数组中index=0
				 *      字符为b -> 98，则存在index数组中index=1
				 * 　　... ...
				 * 　　字符为z -> 122，则存在index数组中index=25
				 * 尾下标26存入结束标记
				 */
				int index = q[i] - 'a';
				// A character outside a–z is reported and skipped, and the following letters
				// continue from the same node.
				try {
					if(p.points[index] == null){
						TrieNode node = new BranchNode(q[i]);
						p.points[index] = node;
						p = p.points[index];
					}else{
						p = p.points[index];
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public boolean fullMatch(String word){
		TrieNode p = root;
		char[] q = word.toCharArray();
		for(int i = 0; i < q.length; i++){
			// A character outside a–z is in no word, as insert skips it. Empty input returns false.
			int index = q[i] - 'a';
			if(index < 0 || index > 25){
				return false;
			}
			if(p.points[index] == null){
				return false;//当存在空的中间节点,表示该字符串不在树中存在
			}else{
				p = p.points[index];
				if(i == q.length - 1){//当到达最后一个字符
					p = p.points[26];//取出结束标记
					if(p != null && p.key == '$'){//说明确实存在该词
						return true;
					}
				}
			}
		}
		return false;
	}
	
	class TrieNode{
		/** 节点名*/
		char key;
		/** 中间节点存储26个字母，外加一个结束标记 
		 * a -> 97, b -> 98, ..., z -> 122
		 * <97, 97 - 97>
		 * <98, 98 - 97>
		 * <i + 97, i>
		 * 结束标志'$' -> 36
		 * */
		TrieNode[] points = null;
		/** 节点种类*/
		NodeKind kind = null;
	}
	
	class BranchNode extends TrieNode{
		BranchNode(char name){
			key = name;
			kind = NodeKind.BN;
			points = new TrieNode[POINTS_SIZE];
		}
	}
	class LeafNode extends TrieNode{
		LeafNode(char name){
			key = name;
			kind = NodeKind.LN;
		}
	}
}
