/*
 * Tests the generated configuration parser and the PrintSystemConfiguration listener. The parse
 * helper swaps the parser's console error listener for one that records the line of each syntax
 * error in errorLines. The tests check three things: the sample file parses cleanly and prints
 * every rule, errors carry the right line, and listener callbacks fire in tree order.
 */
package at.jku.fim.rubanetra.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.junit.Test;

public class RubanetraSystemConfigurationTest {
	/**
	 * JUnit creates a new instance for each test, so this list starts empty in every test but
	 * grows across several parse calls within one test.
	 */
	private final List<Integer> errorLines = new ArrayList<Integer>();

	private RubanetraSystemConfigurationParser.SystemContext parse(CharStream input) {
		RubanetraSystemConfigurationParser parser = new RubanetraSystemConfigurationParser(
				new CommonTokenStream(new RubanetraSystemConfigurationLexer(input)));
		// Without this, errors would also be printed by the default console listener.
		parser.removeErrorListeners();
		parser.addErrorListener(new BaseErrorListener() {
			@Override public void syntaxError(Recognizer<?, ?> r, Object symbol, int line, int col, String msg, RecognitionException e) {
				errorLines.add(line);
			}
		});
		// system is the start rule, so the whole input must form one configuration.
		return parser.system();
	}

	@Test public void sampleConfigurationIsPrintedWithEveryRule() throws Exception {
		CharStream input = CharStreams.fromFileName("sample/system.conf");
		RubanetraSystemConfigurationParser.SystemContext tree = parse(input);
		assertTrue(errorLines.isEmpty());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ParseTreeWalker.DEFAULT.walk(new PrintSystemConfiguration(input, new PrintStream(bytes, true)), tree);
		String printed = bytes.toString();
		for (String rule : RubanetraSystemConfigurationParser.ruleNames) {
			// (?sm) lets . cross lines and ^ match at each line start, so every rule name must
			// begin some printed line after its indentation; \b keeps a name from being satisfied
			// by a longer rule name that starts with it.
			assertTrue(rule, printed.matches("(?sm).*^ *" + rule + "\\b.*"));
		}
		// Six spaces means depth three; a leaf rule is followed by its source text.
		assertTrue(printed.contains("      bpfFilterString: bpfFilter = \"tcp or udp\";"));
		assertTrue(printed.contains("            ipv4: 255.255.255.0"));
	}

	@Test public void syntaxErrorIsReportedWithItsLine() {
		parse(CharStreams.fromString("general {\n  droolsBaseModelName = \"a\";\n  droolsSessionModelName = ;\n}\n"));
		// The value after '=' is missing on the third line, so the first error lies there.
		assertEquals(3, errorLines.get(0).intValue());
		// The list keeps errors from the previous parse, so it is cleared before the second input.
		errorLines.clear();
		parse(CharStreams.fromString("input {\n}\ngeneral {\n}\n"));
		assertEquals("sections out of order", 3, errorLines.get(0).intValue());
	}

	@Test public void listenerIsCalledInTreeOrder() {
		final List<String> calls = new ArrayList<String>();
		// Only the overridden callbacks record calls, so the expected list shows just these
		// events.
		RubanetraSystemConfigurationBaseListener listener = new RubanetraSystemConfigurationBaseListener() {
			@Override public void enterInputConfig(RubanetraSystemConfigurationParser.InputConfigContext ctx) { calls.add("enterInputConfig"); }
			@Override public void exitInputConfig(RubanetraSystemConfigurationParser.InputConfigContext ctx) { calls.add("exitInputConfig"); }
			@Override public void enterBpfNetmask(RubanetraSystemConfigurationParser.BpfNetmaskContext ctx) { calls.add("enterBpfNetmask"); }
			@Override public void enterIpv6(RubanetraSystemConfigurationParser.Ipv6Context ctx) { calls.add("enterIpv6 " + ctx.getText()); }
			@Override public void enterOptIPv6Trailer(RubanetraSystemConfigurationParser.OptIPv6TrailerContext ctx) { calls.add("enterOptIPv6Trailer " + ctx.ipv4()); }
			@Override public void exitBpfNetmask(RubanetraSystemConfigurationParser.BpfNetmaskContext ctx) { calls.add("exitBpfNetmask"); }
			@Override public void enterBpfOptimize(RubanetraSystemConfigurationParser.BpfOptimizeContext ctx) { calls.add("enterBpfOptimize"); }
		};
		ParseTreeWalker.DEFAULT.walk(listener, parse(CharStreams.fromString("input { bpfNetmask = 2001:db8::1; bpfOptimize = false; }")));
		assertTrue(errorLines.isEmpty());
		// The netmask is parsed as ipv6 with text 2001:db8::1, and its trailer holds no ipv4 part
		// (null). exitBpfNetmask comes before enterBpfOptimize, showing that each subtree is
		// finished before its next sibling starts.
		assertEquals("[enterInputConfig, enterBpfNetmask, enterIpv6 2001:db8::1, enterOptIPv6Trailer null, exitBpfNetmask,"
				+ " enterBpfOptimize, exitInputConfig]", calls.toString());
	}
}
