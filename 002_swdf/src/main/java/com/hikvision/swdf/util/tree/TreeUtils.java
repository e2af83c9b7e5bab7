/*
 * Builds a TreeNode hierarchy from a flat list linked by parentId, and converts trees to and from
 * JSON. All conversions use one shared ObjectMapper.
 */
package com.hikvision.swdf.util.tree;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * TreeUtils 树操作工具类
 * <p>
 * 描述:树操作工具类
 * <p>
 *
 */
public class TreeUtils {

	/**
	 * The first pass groups the nodes by parentId and picks the node whose parentId is null as the
	 * root. If several have a null parentId, the last one in the list wins. If none does, the
	 * result is null. Example: A(a, null), B(b, a), C(c, a), D(d, b) gives the map {a:[B,C],
	 * b:[D]}.
	 */
	public static TreeNode handleChildren(List<TreeNode> list) {

		TreeNode result = null;
		Map<String, List<TreeNode>> map = new HashMap<String, List<TreeNode>>();

		Iterator<TreeNode> it = list.iterator();
		while (it.hasNext()) {
			TreeNode treeNode = it.next();
			String parentId = treeNode.getParentId();
			if (parentId == null) {
				result = treeNode;
			} else {
				if (map.containsKey(parentId)) {
					map.get(parentId).add(treeNode);
				} else {
					List<TreeNode> mapList = new ArrayList<TreeNode>();
					mapList.add(treeNode);
					map.put(parentId, mapList);
				}
			}
		}

		// The second pass appends each group to the node whose id matches, so A gets B and C, and
		// B gets D. Nodes whose parentId matches no id stay unattached. Existing children are
		// kept, not cleared.
		it = list.iterator();
		while (it.hasNext()) {
			TreeNode treeNode = it.next();
			String id = treeNode.getId();
			if (map.containsKey(id)) {
				treeNode.addAllChildren(map.get(id));
			}
		}

		return result;

	}

	/**
	 * json 转换工具类
	 */
	private static final ObjectMapper mapper;

	static {
		// NON_NULL omits null fields, so a leaf whose children list is null is written without a
		// "children" key.
		mapper = new ObjectMapper();
		// 设置不获取空字段
		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
	}

	public static String toJson(TreeNode node) throws IOException {
		return mapper.writeValueAsString(node);
	}

	public static void toJson(OutputStream out, TreeNode node) throws JsonProcessingException, IOException {
		mapper.writeValue(out, node);
	}

	public static void toJson(OutputStream out, List<TreeNode> nodeList) throws JsonProcessingException, IOException {
		mapper.writeValue(out, nodeList);
	}

	public static void toJson(Writer writer, TreeNode node) throws JsonProcessingException, IOException {
		mapper.writeValue(writer, node);
	}

	public static void toJson(Writer writer, List<TreeNode> nodeList) throws JsonProcessingException, IOException {
		mapper.writeValue(writer, nodeList);
	}

	public static TreeNode fromJson(String json) throws JsonParseException, JsonMappingException, IOException {
		return mapper.readValue(json, TreeNode.class);
	}

}
