/*
 * Keeps a current indentation width in spaces and an inline flag, and writes strings to a
 * PrintWriter with both applied. increment and decrement change the width by indentIncrement (2 by
 * default) and never take it below zero. The print methods add leading spaces and end lines only
 * when inline is off, so inline output stays on one line. push and pop save and restore the width
 * and the flag together.
 */
package at.jku.fim.welearn.rendering.engine;

import java.io.PrintWriter;
import java.util.Stack;

public class Indentation {
	private int indent;
	private int indentIncrement;
	private Stack stack;
	private boolean inline;

	public Indentation() {
		super();
		indent = 0;
		indentIncrement = 2;
		stack = new Stack();
		inline = false;
	}

	public void setInline(boolean value) {
		inline = value;
	}

	public boolean getInline() {
		return inline;
	}

	/**
	 * @param value
	 *            The indentIncrement to set.
	 */
	public void setIndentIncrement(int value) {
		if (value > 0) {
			indentIncrement = value;
		}
	}

	/**
	 * @return Returns the indentIncrement.
	 */
	public int getIndentIncrement(int value) {
		return indentIncrement;
	}

	/**
	 * @return Returns the indent.
	 */
	public int getIndent() {
		return indent;
	}

	/**
	 * @param value
	 *            The indent to set.
	 */
	public void setIndent(int value) {
		if (value >= 0) {
			indent = value;
		}
	}

	public void increment() {
		indent += indentIncrement;
	}

	public void decrement() {
		// Clamps at zero: with indent 1 and a step of 2 the result is 0, not -1.
		if (indent >= indentIncrement) {
			indent -= indentIncrement;
		} else {
			indent = 0;
		}

	}

	public void indentPrint(PrintWriter out, String s) {
		if (inline) {
			out.print(s);
		} else {
			for (int i = 0; i < indent; i++) {
				out.print(" ");
			}
			out.print(s);
		}
	}

	public void indentPrintln(PrintWriter out, String s) {
		if (inline) {
			out.print(s);
		} else {
			for (int i = 0; i < indent; i++) {
				out.print(" ");
			}
			out.println(s);
		}
	}

	public void println(PrintWriter out, String s) {
		if (inline) {
			out.print(s);
		} else {
			out.println(s);
		}

	}

	public void println(PrintWriter out) {
		if (inline) {
			return;
		} else {
			out.println();
		}
	}

	public void print(PrintWriter out, String s) {
		out.print(s);
	}

	// the inline flag is stored in bit 16 of the pushed value
	public void push() {
		if (inline) {
			// The flag goes above the low 16 bits, so indent 4 pushed while inline is stored as
			// 65540.
			stack.push(new Integer(indent | (1 << 16)));
		} else {
			stack.push(new Integer(indent));
		}
	}

	public void pop() {
		if (stack.empty()) {
			return;
		} else {
			Integer value = (Integer) stack.pop();
			// Any value of 65536 or more carries the inline flag, and masking with 0xFFFF gives
			// back the width: 65540 restores indent 4 with inline on. Popping an empty stack
			// changes nothing.
			if (value.intValue() >= (1 << 16)) {
				inline = true;
				indent = value.intValue() & 0xFFFF;
			} else {
				inline = false;
				indent = value.intValue();
			}
			return;
		}

	}

	/**
	 * Prints 0(false), 2(false), 4(true), 2(true), 0(true), then 2(false) after pop restores the
	 * pushed state.
	 */
	public static void main(String[] args) {
		Indentation ind = new Indentation();
		System.out.println("Indent: " + ind.getIndent() + "(" + ind.getInline() + ")");
		ind.increment();
		System.out.println("Indent: " + ind.getIndent() + "(" + ind.getInline() + ")");
		ind.push();
		ind.setInline(true);
		ind.increment();
		System.out.println("Indent: " + ind.getIndent() + "(" + ind.getInline() + ")");
		ind.decrement();
		System.out.println("Indent: " + ind.getIndent() + "(" + ind.getInline() + ")");
		ind.decrement();
		System.out.println("Indent: " + ind.getIndent() + "(" + ind.getInline() + ")");
		ind.pop();
		System.out.println("Indent: " + ind.getIndent() + "(" + ind.getInline() + ")");
	}
}
