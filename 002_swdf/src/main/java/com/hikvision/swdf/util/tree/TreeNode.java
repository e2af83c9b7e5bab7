/*
 * Models a tree node for UI trees: id, label, display flags, free-form extras, a child list and a
 * back-link to its parent. Each path that attaches children (addChildren, addAllChildren,
 * setChildren) sets the child's parentNode and, when this node has an id, the child's parentId.
 * Depth queries rely on these links. The recursive walks findTreeNode and getAll traverse
 * depth-first, visiting a node before its children.
 */
package com.hikvision.swdf.util.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * TreeNode 树节点对象类
 * <p>
 * 描述:树节点对象类，配合{@link TreeUtils}进行树的操作
 * </p>
 * 
 */
public class TreeNode implements Serializable {
	private static final long serialVersionUID = 7592482157363279522L;

	/**
	 * 节点id
	 */
	private String id;

	/**
	 * 节点label
	 */
	private String label;

	/**
	 * 是否有子节点
	 */
	private Boolean isParent;

	/**
	 * 节点的自定义css样式名称
	 */
	private String cls;

	/**
	 * 父节点Id
	 */
	private String parentId;

	/**
	 * Ignored in JSON because serializing the child-to-parent link alongside the children list
	 * would make Jackson recurse through the cycle endlessly.
	 */
	@JsonIgnore
	private TreeNode parentNode;

	/**
	 * 子节点列表
	 */
	private List<TreeNode> children;

	/**
	 * 节点的自定义属性
	 */
	private Map<String, Object> extra;

	/**
	 * 复选框的状态，是否选中
	 */
	private boolean checked;
	
	/**
	 * 复选框的交互状态，是否可用
	 */
	private boolean chkDisabled = false;

	/**
	 * 节点是否显示
	 */
	private boolean isHidden;

	/**
	 * 节点是否展开
	 */
	private boolean open = false;

	public String getId() {
		return id;
	}

	public TreeNode() {
	}

	public TreeNode(String id, String parentId, String label) {
		super();
		this.id = id;
		this.parentId = parentId;
		this.label = label;
	}

	public TreeNode findTreeNode(String id) {
		// StringUtils.equals treats two nulls as equal, so findTreeNode(null) finds the first node
		// that has no id. The search runs depth-first and returns the first match, in list order.
		if (StringUtils.equals(id, this.id)) {
			return this;
		} else {
			if (children == null || children.isEmpty()) {
				return null;
			}
			for (TreeNode t : children) {
				TreeNode t1 = t.findTreeNode(id);
				if (t1 != null) {
					return t1;
				}
			}
			return null;
		}
	}

	/**
	 * 返回节点的深度
	 * 
	 * @return 节点的深度
	 */
	@JsonIgnore
	public int getNodeDepth() {
		// Follows parentNode links only. A node linked to its parent only by parentId counts as a
		// root. Example: root then child then grandchild gives 3 for the grandchild.
		if (null == parentNode) {
			return 1;
		} else {
			return 1 + parentNode.getNodeDepth();
		}
	}

	/**
	 * 返回树的深度
	 * 
	 * @return 树的深度
	 */
	@JsonIgnore
	public int getTreeDepth() {
		// Takes the largest getNodeDepth over the leaves below this node, measured from the
		// topmost ancestor. Example: called on a node of depth 2 whose only child is a leaf, the
		// result is 3, not 2.
		int depth = 1;
		List<TreeNode> allNode = this.getAll();
		for (TreeNode tn : allNode) {
			if (null == tn.getChildren() || tn.getChildren().isEmpty()) {
				int nodeDepth = tn.getNodeDepth();
				if (depth < nodeDepth) {
					depth = nodeDepth;
				}
			}
		}
		return depth;
	}

	/**
	 * 获得所有的子节点，包括本节点
	 * 
	 * @return 所有节点
	 */
	@JsonIgnore
	public List<TreeNode> getAll() {
		// Returns this node first, then each child's subtree in order. A leaf returns a
		// one-element list.
		List<TreeNode> list = new ArrayList<TreeNode>();
		list.add(this);
		if (children == null || children.isEmpty()) {
			return list;
		}
		for (TreeNode t : children) {
			list.addAll(t.getAll());
		}
		return list;
	}

	public void setId(String id) {
		// Children's parentId is updated before the new id is stored, so existing children keep
		// pointing at this node.
		if (null != children) {
			for (TreeNode tn : children) {
				tn.setParentId(id);
			}
		}
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Boolean getIsParent() {
		return isParent;
	}

	public void setIsParent(Boolean isParent) {
		this.isParent = isParent;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void addAllChildren(List<TreeNode> list) {
		if (children == null) {
			children = new ArrayList<TreeNode>();
		}
		for (TreeNode tn : list) {
			// parentId is copied only when this node has an id. The parentNode link is always set.
			// Duplicates are not checked, and the whole list is appended.
			if (null != id) {
				tn.setParentId(id);
			}
			tn.setParentNode(this);
		}
		children.addAll(list);
	}

	public void addChildren(TreeNode treeNode) {
		// The list is created even if treeNode turns out null, so after addChildren(null) children
		// is empty rather than null. The leaf checks treat both cases the same way.
		if (children == null) {
			children = new ArrayList<TreeNode>();
		}
		if (treeNode == null)
			return;
		if (null != id) {
			treeNode.setParentId(id);
		}
		treeNode.setParentNode(this);
		children.add(treeNode);
	}

	public void setChildren(List<TreeNode> children) {
		if (children != null) {
			for (TreeNode tn : children) {
				if (null != id) {
					tn.setParentId(id);
				}
				tn.setParentNode(this);
			}
		}
		// The caller's list is stored itself, so later changes to that list change this node's
		// children.
		this.children = children;
	}

	public Map<String, Object> getExtra() {
		return extra;
	}

	public void setExtra(Map<String, Object> extra) {
		this.extra = extra;
	}

	public void putExtra(String name, Object obj) {
		// Creates the map on the first put. getExtraProperty returns null both when the map is
		// absent and when the key is missing.
		if (extra == null) {
			setExtra(new HashMap<String, Object>());
		}
		extra.put(name, obj);
	}

	public Object getExtraProperty(String name) {
		if (extra == null) {
			return null;
		}
		return extra.get(name);
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public TreeNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(TreeNode parentNode) {
		this.parentNode = parentNode;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChkDisabled() {
		return chkDisabled;
	}

	public void setChkDisabled(boolean chkDisabled) {
		this.chkDisabled = chkDisabled;
	}

	public boolean getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

}
