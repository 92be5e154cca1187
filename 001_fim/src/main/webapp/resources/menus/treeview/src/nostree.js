/*
 * Stand-in for the tree script of the content-package view. BasicHtmlEngine.render(TreeviewMenu)
 * writes TREE_FORMAT and TREE_NODES and calls new NosTree(name, TREE_NODES, TREE_FORMAT) and
 * NTrees[name].expandBranch(i); only these are here. The tree is drawn with text: "+" and "-"
 * open and close a branch. TREE_FORMAT (images, sizes, positions) is not read.
 */

/* The trees of the page by name. */
var NTrees = {};

/*
 * Draws the tree where the script runs. A node is [label, link, target, icon, child, child, ...];
 * a node without a link has null for link and target. The icon is not drawn.
 */
function NosTree(name, nodes, format) {
	this.nodes = [];
	NTrees[name] = this;
	document.write('<div id="NosTree_' + name + '"></div>');
	var box = document.getElementById('NosTree_' + name);
	for (var i = 0; i < nodes.length; i++) {
		this.addNode(box, nodes[i], null);
	}
}

/*
 * Adds a node and its children below it to box, branches closed. A node is numbered after its
 * children, as render(TreeviewMenu) counts them for expandBranch (the first number being 2).
 */
NosTree.prototype.addNode = function (box, data, parent) {
	var tree = this;
	var node = {parent: parent, sign: document.createElement('span'), children: null};
	var row = document.createElement('div');
	var label = document.createElement(data[1] ? 'a' : 'span');
	node.sign.style.fontFamily = 'monospace';
	node.sign.innerHTML = '&nbsp;';
	if (data[1]) {
		label.href = data[1];
		label.target = data[2];
	}
	label.appendChild(document.createTextNode(data[0]));
	row.appendChild(node.sign);
	row.appendChild(document.createTextNode(' '));
	row.appendChild(label);
	box.appendChild(row);
	if (data.length > 4) {
		node.children = document.createElement('div');
		node.children.style.marginLeft = '1em';
		row.appendChild(node.children);
		for (var i = 4; i < data.length; i++) {
			this.addNode(node.children, data[i], node);
		}
		node.sign.style.cursor = 'pointer';
		node.sign.onclick = function () {
			tree.show(node, node.children.style.display == 'none');
		};
		this.show(node, false);
	}
	this.nodes.push(node);
};

/* Opens or closes the branch of a node. */
NosTree.prototype.show = function (node, open) {
	node.children.style.display = open ? '' : 'none';
	node.sign.innerHTML = open ? '-' : '+';
};

/* Opens the branch of node i and those above it; a number of no node opens nothing. */
NosTree.prototype.expandBranch = function (i) {
	for (var node = this.nodes[i - 2]; node; node = node.parent) {
		if (node.children) {
			this.show(node, true);
		}
	}
};
