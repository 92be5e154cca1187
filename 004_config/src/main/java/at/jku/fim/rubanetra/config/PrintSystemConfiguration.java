package at.jku.fim.rubanetra.config;

import java.io.IOException;
import java.io.PrintStream;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * Example: parses a system configuration file and prints, through a listener, each
 * section and setting it finds, indented by depth; a rule that holds no further rules
 * is printed with its text. Syntax errors are reported with their line on stderr.
 */
public class PrintSystemConfiguration extends RubanetraSystemConfigurationBaseListener {
	private final CharStream input;
	private final PrintStream out;
	private int depth;

	public PrintSystemConfiguration(CharStream input, PrintStream out) {
		this.input = input;
		this.out = out;
	}

	@Override public void enterEveryRule(ParserRuleContext ctx) {
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < depth; i++) line.append("  ");
		line.append(RubanetraSystemConfigurationParser.ruleNames[ctx.getRuleIndex()]);
		if (ctx.getRuleContexts(ParserRuleContext.class).isEmpty() && ctx.stop != null
				&& ctx.stop.getStopIndex() >= ctx.start.getStartIndex()) {
			line.append(": ").append(input.getText(Interval.of(ctx.start.getStartIndex(), ctx.stop.getStopIndex())));
		}
		out.println(line);
		depth++;
	}

	@Override public void exitEveryRule(ParserRuleContext ctx) {
		depth--;
	}

	/**
	 * Parses the file given as the only argument and prints it; exits with 1 on syntax errors.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: PrintSystemConfiguration <configuration file>");
			System.exit(2);
		}
		CharStream input = CharStreams.fromFileName(args[0]);
		RubanetraSystemConfigurationParser parser = new RubanetraSystemConfigurationParser(
				new CommonTokenStream(new RubanetraSystemConfigurationLexer(input)));
		RubanetraSystemConfigurationParser.SystemContext tree = parser.system();
		if (parser.getNumberOfSyntaxErrors() > 0) {
			System.exit(1);
		}
		ParseTreeWalker.DEFAULT.walk(new PrintSystemConfiguration(input, System.out), tree);
	}
}
