/*
 * Turns the dictionary engine's callbacks into an HTML page for a web view. The engine calls
 * translate with event 0 or 3 to start an entry, which resets the buffers and opens the header and
 * style block. Event 1 then delivers styled text pieces, which are stored as blocks, merged with
 * an equal-styled predecessor and given CSS classes. Event 2 closes the styles, adds title, sound
 * icon and word forms and runs layoutBlocks over the collected text. layoutBlocks splits that text
 * into runs, hands markup runs to MetaHandler for tables, links and images, and passes the rest to
 * appendBlock and appendRun, which escape plain characters and render characters U+0250 to U+02FF
 * as PNG images.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.engine.sldTree;
import com.evrivo.morphology.WordForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Locale;

public class Translation
implements sldTranslatorListener
{
	/**
	 * Shared by all instances and by MetaHandler: keeps the tables registered through tableUrl and
	 * the current table's span and column state.
	 */
	static TranslationUtils.TableProvider tableProvider = new TranslationUtils.TableProvider();

	/**
	 * Blocks of the current entry in delivery order; each block's start is its offset into text,
	 * so the list covers text without gaps.
	 */
	public ArrayList blocks;

	/**
	 * The page being built; style classes, header, body and closing tags are all appended here.
	 */
	public StringBuffer html;

	/**
	 * Concatenated characters of every delivered block; layoutBlocks scans this buffer, so block
	 * offsets index into it.
	 */
	public StringBuffer text;

	/**
	 * Block text except languages 2 and 3, with tabs, phonetic-range letters and zero-width
	 * joiners turned into spaces by normalizeChars.
	 */
	public StringBuffer plainText;
	
	/**
	 * Interns styles so equal styles share one object; a style's position in it is the N of the
	 * CSS class trN.
	 */
	private Cache cache;

	private Context context;

	/**
	 * MODE_TRANSLATION or MODE_ALTERNATIVES; decides whether markup tables become links or real
	 * HTML tables.
	 */
	protected int mode;

	protected boolean disabled = false;

	/**
	 * Set by event 3 and cleared at the end of event 2; while set, word links, titles, sound icon
	 * and word forms are left out, and www and e-mail text become links instead.
	 */
	private boolean lookupActive;

	protected ITranslationProgress progress;

	/**
	 * Cursor into the block list used by appendBlock; it only moves forward and is reset by
	 * beginRender and layoutBlocks.
	 */
	private int blockIndex;

	/**
	 * All characters from U+0250 through U+02FF, 176 of them; isLetter tests membership here.
	 */
	private String letters;

	/**
	 * Set in beginRender when the app name equals one fixed value; suppresses word forms in events
	 * 0 and 2.
	 */
	private boolean hideWordForms;

	private TranslationBlock.Style lastStyle;

	/**
	 * Text currently walked by layoutBlocks and appendRun: either text or a word-forms buffer.
	 */
	StringBuffer	source;

	int				sourceLength;

	/**
	 * Running sum of cell width percentages in the current table row, reset at each row start.
	 */
	int	position;
	
	private Launcher launcher;

	/**
	 * Resolves the dictionary of the word currently shown in ClientState through the application's
	 * launcher; it is looked up anew on each call, so it follows the current word.
	 */
	protected Dictionary getDictionary()
	{
		return launcher.getDictionaryFor(ClientState.getCurrentWord());
	}

	/**
	 * Offset in text where the next delivered block starts.
	 */
	int	offset	= 0;

	/**
	 * True between a markup start tag and its end tag; appendBlock makes no word links while it is
	 * set.
	 */
	boolean	noLinks	= false;

	/**
	 * Set while a table is replaced by a link in translation mode; layoutBlocks then writes no
	 * ordinary text until the table's end tag.
	 */
	boolean	skipLinks	= false;



	/**
	 * Keeps the context and the application's launcher and builds the phonetic letter set; the
	 * application context must be an EvriVoApplication or the cast throws ClassCastException.
	 */
	public Translation(Context context) {
		this.context = context;
		this.launcher = ((EvriVoApplication) this.context.getApplicationContext()).getLauncher();
		StringBuilder phonetic = new StringBuilder();
		for (char c = '\u0250'; c <= '\u02ff'; c++) phonetic.append(c);
		this.letters = phonetic.toString();
	}

	/**
	 * Starts an entry: clears all buffers, opens the header, reports count to the progress
	 * listener and, for noun and pronoun entries outside a lookup, interns the two word-form
	 * styles first so they take cache indices 0 and 1, which appendWordForms reads.
	 */
	private boolean handleEvent(int wordMode, int count) {
        this.beginRender();
        appendHeader(html, false);

        if (progress != null) {
            progress.onProgress(count);
        }

        if (!lookupActive && !hideWordForms) {
            switch (wordMode) {
                case MORPHO_MODE_NOUN:
                case MORPHO_MODE_PRONOUN:
                    appendStyles(html);
                    break;
            }
        }

        return true;
	}

	/**
	 * Writes source from start to end, which may span several blocks beginning at blocks[index],
	 * optionally wrapped in a link calling the given script. Each block's share is measured from
	 * start: with start 5, end 12 and a block at 3 of length 6, the first pass takes offsets 0 to
	 * 4 (characters 5 to 8) and moves to the next block, and the second takes up to offset 7
	 * (characters 9 to 11). Phonetic-range letters, and every language 2 character, are gathered
	 * into spannable with style spans and flushed as images; other characters are HTML-escaped
	 * inside a trN span.
	 */
	private boolean appendRun(StringBuffer out, List blocks, int start, int end, int index, String link) {
		fullLine = false;
		TranslationBlock next, b = (TranslationBlock) blocks.get(index);
		boolean isLink = (link != null);

		// The anchor takes the block's style class only when every block up to end shares b's
		// style, found by scanning until a block starts at or past end; then no per-block span is
		// opened.
		if (isLink)
		{
			next = b;
			for (int i = index; i < blocks.size() && next.start < end && next.sameAs(b); i++)
			{
				next = (TranslationBlock) blocks.get(i);
			}
			isLink = (next.start >= end);
		}
		if (link != null)
		{
			out.append("<a onClick=\"").append(link).append("\"");
			if (isLink) out.append(" class=\"tr").append(cache.indexOf(b.style)).append("\"");
			out.append("/>");
		}
		int j;
		for (int i = 0; start + i < end; i = j)
		{
			TranslationBlock block = (TranslationBlock) blocks.get(index);
			int length = block.length;
			if (block.start + length >= start + end - start)
			{
				length = end - start;
			}
			else
			{
				length = block.length - (start - block.start);
				index++;
			}
			// Language 2 text is collected whole for image rendering; fullLine is set when the
			// piece starts and ends at a line boundary of source, so its images get no negative
			// bottom margin.
			boolean internal = block.language == 2;
			if (internal)
			{
				spannable = new SpannableStringBuilder();
				if ((source.charAt(start + i) == '\n' || start + i == 0 || source.charAt(start + i - 1) == '\n')
						&& (source.charAt(start + length - 1) == '\n' || start + length == source.length() || source.charAt(start + length) == '\n'))
				{
					fullLine = true;
				}
			}
			else if (!isLink)
			{
				out.append("<span class=\"tr").append(cache.indexOf(block.style)).append("\">");
			}
			boolean inWord = false;
			for (j = i; j < length; j++)
			{
				char c = source.charAt(start + j);
				char nextChar = j + 1 < length ? source.charAt(start + j + 1) : 0;
				// True when c is a phonetic letter followed by a combining mark in U+0300 to
				// U+036F; the pair is then kept together in one spannable entry.
				boolean combiningMark = isLetter(c) && isCombiningMark(nextChar) || isCombiningMark(nextChar) && isLetter(nextChar);
				boolean thisLetter = isLetter(c);
				// A phonetic word ends at the first other character that is neither a newline nor
				// part of a letter-plus-mark pair, so the gathered letters are rendered at that
				// point.
				if (inWord && !thisLetter && c != '\n' && !combiningMark)
				{
					flushSpannable(true, out, "");
				}
				// A newline flushes any gathered phonetic text, then breaks the HTML line.
				if (c == '\n')
				{
					flushSpannable(internal || inWord, out, "<BR>\n");
				}
				else if (!internal && !thisLetter && !combiningMark)
				{
					boolean handled = false;
					
					// Only characters that would break the markup are escaped; everything else
					// passes through unchanged.
					switch (c)
					{
						case '<':
							out.append("&lt;");
							handled = true;
							break;
							
						case '>':
							out.append("&gt;");
							handled = true;
							break;

						case 0x200d: // zero-width joiner
							out.append("&#xfeff;");
							handled = true;
							break;
					}
		         	if (!handled) out.append(c);
				}
				else
				{
					// a U+0317 at the start of a part gets a leading space
					if (c == '\u0317' && j == i)
					{
						spannable.append(" ");
					}
					
					TranslationBlock.Style style = block.style;
					if (spannable == null)
					{
						spannable = new SpannableStringBuilder();
					}
					spannable.append(c);
					if (combiningMark) spannable.append(nextChar);
					// Spans cover the last one or two characters just appended, so each character
					// carries its own style.
					int charCount = combiningMark ? 2 : 1;
					
					if (style.level == 1)
					{
						spannable.setSpan(new SubscriptSpan(), spannable.length() - charCount, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if (style.level == 2)
					{
						spannable.setSpan(new SuperscriptSpan(), spannable.length() - charCount, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// Bit 1 of flags means bold and bit 2 italic; bold is not applied to language
					// 2 text.
					if ((style.flags & 1) != 0 && !internal)
					{
						spannable.setSpan(new StyleSpan(Typeface.BOLD), spannable.length() - charCount, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if ((style.flags & 2) != 0)
					{
						spannable.setSpan(new StyleSpan(Typeface.ITALIC), spannable.length() - charCount, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if (style.underline)
					{
						spannable.setSpan(new UnderlineSpan(), spannable.length() - charCount, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// The colour is made fully opaque by setting the alpha byte.
					spannable.setSpan(
							new ForegroundColorSpan(style.color | 0xFF000000),
							spannable.length() - charCount, spannable.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				inWord = thisLetter || combiningMark;
			}
			// Flushes gathered phonetic text at the end of each block part, or for a link only at
			// the last part, then appends the span close.
			if (start + j >= end || !isLink)
			{

				flushSpannable(internal || inWord, out, internal ? "" : "</span>");
			}
		}
		if (link != null) out.append("</a>");

		return true;
	}
	
	/**
	 * Whether the last language 2 run filled a whole line; read by flushSpannable to pick the
	 * image margin and reset at each appendRun.
	 */
	private boolean fullLine;

	/**
	 * Renders only the word forms of the given word as a complete page, without engine callbacks;
	 * appendStyles runs right after the cache is reset so its two styles get indices 0 and 1,
	 * which appendWordForms needs.
	 */
	public final String renderWord(WordItem word)
	{
		beginRender();
		appendHeader(html, false);
		
		resetCaches();
		appendStyles(html);
		appendStylesheet(html);
		appendWordForms(html, word);
		html.append("</body></HTML>");

		endRender();
		
		return html.toString();
	}

	/**
	 * Registers value under name with the current dictionary's resource server and returns its URL
	 * with the first http replaced by image; MetaHandler turns it back into an http URL for the
	 * img src and keeps the image form as the click target.
	 */
	public final String buildImageUrl(String name, String value)
	{
		return ResourceServer.getServer(getDictionary().getResourceProvider()).registerResource(
				name, new SpannableStringBuilder(value)).toString().replaceFirst("http", "image");
	}

	/**
	 * Appends the fixed layout rules, closes the style block opened by appendHeader and opens the
	 * body, so every trN class must already be written when this runs. The sound icon is 32
	 * density-independent pixels: on a density of 2.0 it is 64px square.
	 */
	protected final void appendStylesheet(StringBuffer out)
	{
		out.append("div.line {\n   border-width: 6px 6px 6px 6px;\n\tmax-width: 100%\n}\n\n");

		out.append("div.line.title {\n");
		out.append("\tborder-width: 6px 6px 6px 6px;\n");
		out.append("\t-webkit-border-image: url('")
			.append("data:image/png;base64,")
			.append("iVBORw0KGgoAAAANSUhEUgAAABQAAAAnCAYAAAAPZ2gOAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAHBSURBVHja7JdLLwNRFMfPfbRTivFINK0iyNhYiUjsSCQW1tZ2NpY+gq/hK/gEEgs7ImLBqp7R0pAI1U7MdHrvdc5UhUWlWss5d/7zODnnl/vY/Icdnd0BxvTTY3EDteC9e7ZStRi0EELIINGVKA2n0oeoHUzlJN4Gb64utqtBsDQx6Qwlk0kZi7XEgyAIwHXdWqGQd9xKZXRiytmUt9eX64nunlUnO9JLRQaltQETvjUPhkNICbZtS1QqX7hfJRZ/KZW2RjKZXm0MKAQppfGpQ+hvopp6LX5jLzGIJe3+gXQ4F0waA38O89XEgFhSciFNO6Qf0PpmEYvjhOG/glic9r7TGX4tHS8O/xwRMAJGwAgYASNgBOwEaD49V+e+gcQbbqoT90C9DQ4PajiqVTC6fY9DvcQgFi+Xy8ee70EVE7oNKPVQLzGIxc5zeZG7unPj8bhlJSyIxyzgnAPjLPR8zfbLhEtEWOCD7/kE9aenxpJyxsmq55fS+EPx6dT33tNCCOAoxnhTW0x22Bh0uUqhi1UIrRUz6eFZYrHvh7F3cDL/+lZZ01oto8O3flsq/in4nIv9/r6e3ZXFueNG/kOAAQCrsxKgdYqGXAAAAABJRU5ErkJggg==")
			.append("') 6 6 6 6;\n");
		out.append("  font: bold 12pt Droid, sanserif, sans;\n");
		out.append("  margin-left: auto;\n");
		out.append("  margin-right: auto;\n");
		out.append("\ttext-align: center;\n");
		out.append("\tmin-height: 22px;\n");
		out.append("\tclear: both;\n");
		out.append("}\n\n");
		int size = (int)(context.getResources().getDisplayMetrics().density * 32);
		out.append("img.sound { float: right; margin:0px 0px 0px 2px; width: ").append(size).append("px; height: ")
			.append(size).append("px;}\n\n");
		out.append("body {\n\tfont-size: 12pt;\n\tfont-family: Droid, sanserif, sans;\n}\n</style>\n\n<body>\n\n");
	}

	/**
	 * Opens the page and its style block, which stays open for style classes. When html is false
	 * it also adds the go script that appendBlock's links call, which navigates to a dict URI
	 * built from the current dictionary id, the language and the word, plus a rule making anchors
	 * plain black text.
	 */
	protected final void appendHeader(StringBuffer out, boolean html)
	{
		out.append("<HTML>\n");
		if (!html)
		{
			out.append("<script>function go(w,l){var d=").append(getDictionary().dictId)
					.append(";window.location='dict:/' + d +'?lang=' + l + '#' + w;}</script>");
		}
		out.append("<style>\n");
		if (!html)
		{
			out.append("a {\n color: #000000;\n text-decoration: none;\n}\n");
		}
	}
	
	/**
	 * Drops every interned style, so the next styles interned start again at index 0.
	 */
	private void resetCaches()
	{
		lastStyle = null;
		
		cache = new Cache();
	}
	protected final StringBuffer getHtmlBuffer()
	{
		return html;
	}
	public final CharSequence getHtml()
	{
		return html.toString(); 
	}
	public final CharSequence getPlainText()
    {
        return plainText.toString();
    }

    /**
     * Prepares a fresh render: new buffers and block list, offset and cursor at zero, translation
     * mode, this instance published as ClientState.translation, an empty cache, and the progress
     * listener told that rendering starts.
     */
    protected final void beginRender()
	{
		blocks = new ArrayList();
		html	= new StringBuffer();
		text	= new StringBuffer();
		plainText = new StringBuffer();
		offset	= 0;
		blockIndex = 0;
		mode = MODE_TRANSLATION;
		ClientState.translation	= this;
		
		resetCaches();
		
		if (progress != null)
		{
			progress.onStart();
		}
		// Word forms are hidden for one specific app name.
		hideWordForms = context.getString(R.string.app_name).equals("Merriam-Webster");
	}

	/**
	 * Tells the progress listener, if any, that rendering ended.
	 */
	protected final void endRender() {
		if (progress != null) {
			progress.onFinish();
		}
	}

	protected final Context getContext()
	{
		return context;
	}

	protected final int getMode()
	{
		return mode;
	}

	final void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Interns the two styles built from MorphologyTree with false and true and writes them as
	 * classes tr0 and tr1; the hard-coded indices match the cache only when it was empty before.
	 */
	private void appendStyles(StringBuffer out) {
		TranslationBlock.Style bold = (TranslationBlock.Style) cache.intern(new TranslationBlock.Style(new MorphologyTree(false)));
		TranslationBlock.Style italic = (TranslationBlock.Style) cache.intern(new TranslationBlock.Style(new MorphologyTree(true)));

		appendStyleClass(out, bold, 0);
		appendStyleClass(out, italic, 1);
	}

	private static void appendStyleClass(StringBuffer out,
			TranslationBlock.Style style, int index) {
		out.append(".tr").append(index).append(" ").append(style.toString())
				.append('\n');
	}

	/**
	 * Registers the table with the shared provider and returns format, then :/, then what register
	 * returned, for example table:/ followed by that value.
	 */
	public static String tableUrl(String format, TranslationUtils.Table table)
	{
		return format + ":/"
				+ tableProvider.register(table);
	}

	/**
	 * Puts a space before value and a comma after it, or a period and a newline for the last one:
	 * Nom with lastOne true gives a space, Nom, a period and a newline.
	 */
	private static String punctuate(String value, boolean lastOne)
	{
		return new StringBuilder()
		    .append(" ").append(value)
		    .append(lastOne ? ".\n" : ",").toString();
	}

	/**
	 * Collects every match of pattern in source as MatchResult snapshots from toMatchResult, so
	 * they keep their offsets after the matcher moves on; an empty list means no match.
	 */
	private static ArrayList findMatches(String pattern, StringBuffer source)
	{
		ArrayList result = new ArrayList();
		Matcher matcher = Pattern.compile(pattern).matcher(source);
		while (matcher.find())
		{
			result.add(matcher.toMatchResult());
		}
		return result;
	}

	/**
	 * Writes source from start to end, one run found by layoutBlocks, as a word link where allowed
	 * or as plain styled text. It first moves blockIndex forward to the block containing start. A
	 * link needs a run not starting with a separator, a language other than 2, 4 and 11, a pair
	 * dictionary for language 1, no open markup tag, a current word in full view with linking on,
	 * and no active lookup. Whitespace-only runs skip appendRun and only have their newlines
	 * turned into br tags.
	 */
	private void appendBlock(StringBuffer out, int start, int end, List blocks) {
		TranslationBlock block;
		
		for (block = (TranslationBlock) blocks.get(blockIndex); start >= block.start + block.length; block = (TranslationBlock) blocks.get(blockIndex))
			blockIndex++;
		
		// Set by layoutBlocks before it calls here, so one dictionary serves the whole layout.
		Dictionary dictionary = this.dictionary;
		String text = source.substring(start, end);
		
		int language = block.language;
		
		boolean isLink = !TranslationUtils.isSeparator(source.charAt(start)) && 
			block.language != 2 &&
			!noLinks &&
			block.language != 4 &&
			block.language != 11 &&
			(dictionary.hasPairDictionary() || block.language != 1) &&
			(ClientState.getCurrentWord().isFullView()) &&
			!lookupActive &&
			ClientState.getCurrentWord().isLinkingEnabled();
		
		String link = null;
		if (isLink)
		{
			Direction direction = dictionary.getDirection();
			// Language 5 links are retargeted unless the dictionary translates from Chinese: to 1
			// when it translates into Chinese, otherwise to 4.
			if (block.language == 5
					&& !direction.getFrom().equals(Language.Chinese))
			{
				if (direction.getTo().equals(Language.Chinese))
				{
					language = 1;
				}
				else
				{
					language = 4;
				}
			}
			// The run text is URI-encoded and passed with the language to the page's go function,
			// giving for example go('Haus',1);
			String ref = Uri.encode(text);
			StringBuffer buffer = new StringBuffer();
			
			buffer.append("go('").append(ref).append("',").append(language).append(");");
			link = buffer.toString();
		}
		if (text.trim().length() > 0)
		{
			appendRun(out, blocks, start, end, blockIndex, link);
		}
		else
		{
			out.append(text.replace("\n", "<br/>\n"));
		}
	}

	/**
	 * Walks source from the beginning in runs and writes each to out. scanRun with type 0 cuts the
	 * runs; the block holding a run's start then decides its handling: language 2 runs are recut
	 * at line-break boundaries within the block, language 3 runs are parsed as markup tags by
	 * MetaHandler, and other runs go to appendBlock. It resets blockIndex and sets source,
	 * sourceLength and dictionary, which appendBlock and appendRun read, so it must run before
	 * them.
	 */
	private void layoutBlocks(List blocks, StringBuffer out, StringBuffer source, int len) {
		blockIndex = 0;
		sourceLength = len;
		this.source = source;

		HashMap linkMap = new HashMap();

		// During a lookup, words starting with www and words containing @ become links; each list
		// of matches is a key mapped to its contact type.
		linkMap.put(findMatches("(www\\S+)", source), ContactType.WWW);
		linkMap.put(findMatches("(\\S+@\\S+)", source), ContactType.E_MAIL);

		List matches;

		int line_start = 0;
		int index = 0;
		dictionary = getDictionary();

		for (int i = 0;;)
		{
			// scanRun returns one past sourceLength once the text is used up, which ends the loop.
			int start = scanRun(source, out, i, 0, index, -1);

			if (start > sourceLength) break;
			TranslationBlock block = (TranslationBlock)blocks.get(index);

			int lineLast;

			// Advances to the block whose end lies beyond line_start; index only grows, because
			// runs are visited in order.
			for (lineLast = block.start + block.length; line_start >= lineLast; lineLast = block.start + block.length)
				block = (TranslationBlock)blocks.get(++index);

			if (block.language == 2)
			{
				start = scanRun(source, out, line_start, 2, index, lineLast);
			}
			else if (block.language == 3)
			{
				// A tag run is consumed whole and produces output only through MetaHandler, so the
				// loop restarts right after it.
				line_start = i = scanRun(source, out, line_start, 3, index, -1);
				continue;
			}
			// In alternatives mode text outside table cells is skipped; MetaHandler sets showAll
			// only inside a drawn cell.
			if (mode == MODE_ALTERNATIVES && !showAll)
			{
				i = start;
				line_start = start;
			}
			else
			{
				boolean	isLink = false;

				if (lookupActive)
				{
					for (Object o : linkMap.keySet())
					{
						matches = (ArrayList)o;
						ContactType c = (ContactType) linkMap.get(o);
						for (Object link : matches)
						{
							MatchResult m = (MatchResult)link;
							int matchStart = m.start();
							int matchEnd = m.end();
							// When the current run ends inside a match, the run is extended to the
							// match end so the whole address lands in one anchor; a trailing
							// period is left out of both the link target and the run.
							if (start > matchStart && start < matchEnd)
							{
								isLink = true;
								                            
								String dest = source.substring(matchStart, matchEnd);
								if (dest.endsWith("."))
								{
									dest = dest.substring(0, dest.length()-1);
									start = matchEnd - 1;
								}
								else
								{
									start = matchEnd;
								}
								out.append("<a onClick=\"javascript: window.location='");
								
								switch(c)
					        	{
		   	        				case WWW:
		   	        					out.append("http://");
		   	        					break;
		   	        				case E_MAIL:
		   	        					out.append("mailto:");
		   	        					break;
								}
								// URL delimiters are left unencoded so the address keeps its
								// structure.
								out.append(Uri.encode(dest, "/:?=&#"));
                        		out.append("'\">");
							}
						}
					}
				}

				// While a table is replaced by a link, ordinary text is dropped, except in
				// alternatives mode.
				if (!skipLinks || mode == MODE_ALTERNATIVES) {
					appendBlock(out, line_start, start, blocks);

					if (isLink) {
						out.append("</a>");
					}
				}
				i = start;
				line_start = start;
			}
		}
	}

	/**
	 * Returns the end of the run that starts at i, or i + 1 when i is already at or past
	 * sourceLength, which layoutBlocks takes as the end. Type 0 yields either one separator
	 * character or a stretch of non-separators: ab followed by two separators and cd gives runs
	 * ab, each separator alone, then cd. Type 2 groups characters of equal line-break status up to
	 * lineLast. Type 3 parses one tag from a less-than sign through the next greater-than sign and
	 * feeds it to a MetaHandler bound to out and index.
	 */
	private int scanRun(StringBuffer source, StringBuffer out, int i, int type, int index, int lineLast)
	{
		int j;

		if (i >= sourceLength)
		{
			return (i + 1);
		}

		switch (type)
		{
			case 0:
			{
				boolean match = TranslationUtils.isSeparator(source.charAt(i));
				j = i;
	
				// For a separator run the loop breaks after its first character, so separators are
				// never grouped.
				for (; j < sourceLength && TranslationUtils.isSeparator(source.charAt(j)) == match;
						j++)
					if (match && i != j)
					{
						break;
					}
	
				break;
			}
			case 2:
			{
				boolean isLineBreakChar = TranslationUtils.isLineBreakChar(source.charAt(i));
				j = i;
	
				for (; j < lineLast && TranslationUtils.isLineBreakChar(source.charAt(j)) == isLineBreakChar;j++);
				
				break;
			}
			case 3:
			{
				int tagPos = source.indexOf(">", i + 1) + 1;
	
				// With no > after i, indexOf returns -1 and tagPos becomes 0, which is never past
				// i; that case, and a run not starting with <, advances one character.
				if (tagPos <= i || source.charAt(i) != '<')
				{
					j = i + 1;
					break;
				}
				String tag = source.substring(i, tagPos);
				MetaParser metaParser = new MetaParser();
				metaParser.setHandler(new MetaHandler(this, out, index));
				metaParser.parse(tag);
				j = tagPos;
				break;
			}
			default:
				j = i;
				break;
		}
		return j;
	}

	// Renders the collected phonetic text as images before appending the given text
	private void flushSpannable(boolean add, StringBuffer out, String suffix)
	{
		// Nothing is rendered for empty or unwanted phonetic text; only the suffix follows.
		if (add && spannable.length() != 0)
		{
			// The image width is limited to the screen width minus 10, or 400 when that is
			// negative.
			int width = ClientState.getScreenWidth() - 10;
			int maxWidth = width < 0 ? 400 : width;
			PhoneticRenderer renderer = PhoneticRenderer.getInstance();
			float density = renderer.density;
			// With a font size setting of 100, fontSize is 16 and shift is (43 - 16) / 4.375,
			// about 6.17, so inline images get margin-bottom -3.83px.
			float fontSize = ClientState.getFontSize() * 16 / 100;
			float shift = (43.0F - fontSize) / 4.375F;
			for (Bitmap bitmap : renderer.render(spannable, fontSize * density, maxWidth))
			{
				// The width attribute is the bitmap width divided by density.
				int imageWidth = (int) (bitmap.getWidth() / density);
				String data = TranslationUtils.encodeToBase64(bitmap);
				out.append("<img width='").append(imageWidth).append("' src=\"data:image/png;base64,");
				if (fullLine)
				{
					out.append(data + "\" style=\"margin-bottom:0px;\"/>");
				}
				else
				{
					out.append(data + "\" style=\"margin-bottom:-").append(10.0F - shift).append("px;\"/>");
				}
				// Recycling frees the bitmap's pixel memory once its PNG text has been taken; the
				// bitmap must not be used afterwards.
				bitmap.recycle();
			}
			// A fresh builder starts the next phonetic word.
			spannable = new SpannableStringBuilder();
		}
		out.append(suffix);
	}

	/**
	 * True only for characters from U+0250 through U+02FF.
	 */
	private boolean isLetter(char c)
	{
		return letters.indexOf(c) >= 0;
	}

	/**
	 * Copies the first sldStr.strWLen(source) characters, one for one, replacing tabs,
	 * phonetic-range letters and zero-width joiners with spaces.
	 */
	private char[] normalizeChars(char[] source)
	{
		char[] buffer = new char[sldStr.strWLen(source)];

		for (int j = 0; j < buffer.length; j++)
		{
			char c = source[j];

			if (c == '\t' || isLetter(c) || source[j] == 0x200d)
			{
				c = ' ';
			}
			buffer[j] = c;
		}
		return buffer;
	}

	/**
	 * Set by MetaHandler when a drawn cell opens and cleared when it closes; in alternatives mode
	 * text is written only while it is true.
	 */
	boolean				showAll;

	/**
	 * Phonetic characters with their style spans, gathered until flushSpannable renders them.
	 */
	private SpannableStringBuilder	spannable;

	/**
	 * Morphology kind of the current word, or 0 when there is no word or no morphology state;
	 * compared with MORPHO_MODE_NOUN and MORPHO_MODE_PRONOUN.
	 */
	private static int currentWordMode()
	{
		WordItem word = ClientState.getCurrentWord();
		return word == null || word.getMorphoState() == null ? 0 : word.getMorphoState().getKind();
	}
	
	/**
	 * Passes the engine's registration read request to RegistrationHandler and returns its result.
	 */
	@Override
	public boolean getRegistrationData(int size, int[] buffer)
	{
		return RegistrationHandler.getInstance(context).getEntry(size, buffer);
	}

	/**
	 * Passes the engine's registration data to RegistrationHandler's setEntry.
	 */
	@Override
	public void saveRegistrationData(int size, int[] buffer)
	{
		RegistrationHandler.getInstance(context).setEntry(size, buffer);
	}

	/**
	 * Entry point for the engine: type 0 starts an entry, 1 delivers a piece of text, 2 finishes
	 * and lays out the page, 3 starts a lookup entry; any other type is ignored and true is
	 * returned. Events 1 and 2 rely on the buffers and cache that event 0 or 3 created.
	 */
	@Override
	public boolean translate(sldInfo info, sldTree obj, char[] buffer, int type, int len)
	{
		switch (type)
		{
			case 0:
			{
				return handleEvent(currentWordMode(), len);
			}
			case 1:
			{
				TranslationBlock b = new TranslationBlock(buffer, obj);

				// intern returns an existing equal style or, for a new one, the same object; only
				// a new style gets a trN class, written into the style block that is still open.
				TranslationBlock.Style style = (TranslationBlock.Style) cache.intern(b.style);
				
				if (style != b.style)
				{
					b.style = style;
				}
				else
				{
					appendStyleClass(html, b.style, cache.indexOf(b.style));
				}
				text.append(String.valueOf(b.chars));
				if (b.language != 2 && b.language != 3)
				{
					// Blocks of languages 2 and 3 are left out of plain text.
					plainText.append(normalizeChars(b.chars));
				}
				// start is taken before offset moves, so each block begins where the previous one
				// ended.
				b.start	= offset;
				offset	+= b.length;

				int m = blocks.size() - 1;
				TranslationBlock lastBlock = m >= 0 ? (TranslationBlock)blocks
						.get(m)
						: null;
				// A block equal to the last one is merged: text already holds the new characters,
				// so the last block is recut from its own start to the end of text. A last block
				// at 0 with 4 characters followed by an equal 2-character block becomes one block
				// of 6.
				if (lastBlock != null && b.sameAs(lastBlock))
				{
					lastBlock.chars = text.substring(lastBlock.start).toCharArray();
					lastBlock.length = lastBlock.chars.length;
				}
				else
				{
					blocks.add(b);
				}
				
				return true;
			}
			case 2:
			{
				int wordMode = currentWordMode();
				WordItem word = ClientState.getCurrentWord();

				// Closes the style block, so no trN class can be added after this point.
				appendStylesheet(html);
				if (!lookupActive)
				{
					if (!hideWordForms)
					{
						// Pronoun forms come before the entry text, noun forms after it.
						switch (wordMode)
						{
							case MORPHO_MODE_PRONOUN:
								appendWordForms(html, word);
								break;
						}
					}
					if (ClientState.getCurrentWord().isFullView())
					{
						StringBuffer out = html;
						String label = info.getText(ClientState.getLanguage().getCode(), 2);
						String srcLang;
						
						// For one specific app name the title is label with info text 5, spaces
						// removed, wrapped in nobr so it stays on one line; otherwise text 2 is
						// fetched for the language id that Utils derives from the UI language.
						if (context.getString(R.string.app_name).equals("Van Dale"))
						{
							String term = info.getText(ClientState.getLanguage().getCode(), 5).replace(" ", "");
							srcLang = label.replace(term, "<nobr>" + term + "</nobr>");
						}
						else
						{
							srcLang = info.getText(Utils.getLanguageIdForBase(context, ClientState.getLanguage().getCode()), 2);
						}
						appendTitle(out, srcLang);
					}
					// A sound id of -1, or no current word, means no sound icon; the icon
					// navigates to a sound URI built from the dictionary id and sound id.
					int soundId = word == null ? -1 : word.getSoundId();
					if (soundId != -1)
					{
						StringBuffer out = html;
						int wordId = word.getDictId();
						
						out.append("<img class='sound' src=\"data:image/png;base64,").append(TranslationUtils.encodeToBase64(TranslationUtils.loadPlaceholder(context.getResources()))).append("\" ");
						out.append("onclick=\"javascript: window.location='").append(Start.buildUri("sound", wordId, soundId)).append("'\"/>");
					}
				}
				// All collected text is laid out only now, after the header, title and icon.
				layoutBlocks(blocks, html, text, text.length());
				
				if (wordMode == MORPHO_MODE_NOUN && !hideWordForms) appendWordForms(html, word);
				html.append("</body></HTML>");
				// Clearing the lookup flag here means each lookup lasts for one entry.
				lookupActive = false;
				endRender();
				return true;
			}
			case 3:
			{
				lookupActive = true;
				return handleEvent(currentWordMode(), len);
			}
		}
		return true;
	}

	/**
	 * Writes an optional title and a paragraph listing each form of the word followed by its form
	 * names, then lays it out through layoutBlocks. It reads styles at cache indices 0 and 1, so
	 * appendStyles must have run on a fresh cache. Forms marked translate become language 10
	 * blocks, which appendBlock can link, except for pronouns; all other parts are language 11 and
	 * never linked. For form Haus with names Nom and Sg the text grows by " Haus," " Nom," and "
	 * Sg." with a newline.
	 */
	private void appendWordForms(StringBuffer out, WordItem wordItem)
	{
		MorphoState state = wordItem.getMorphoState();
		
		if (ClientState.getCurrentWord().isFullView())
		{
			appendTitle(out, Utils.getDictionaryLabel(context, getDictionary().getMorphoInfo()));
		}
		StringBuffer buffer = new StringBuffer(context.getString(R.string.word_morpholog, state.word));
		WordForm[] forms = state.forms;
		int n = state.forms.length, pos = 0;
		ArrayList blocks = new ArrayList();
		List styles = Collections.unmodifiableList(cache.items);
		
		TranslationBlock.Style plainStyle = (TranslationBlock.Style) styles.get(0);
		TranslationBlock.Style italicStyle = (TranslationBlock.Style) styles.get(1);
		
		// The header text is the localized word_morpholog string for the word, held as one
		// unlinkable block starting at 0.
		TranslationBlock header = new TranslationBlock(0, buffer.length(), plainStyle, 11);
		
		blocks.add(header);
		pos += buffer.length();
		
		for (int i = 0; i < n; i++)
		{
			String word = forms[i].word;
			String value = punctuate(word, false);
			// Each block starts at pos, the current buffer length, so the blocks cover buffer
			// without gaps.
			blocks.add(header = new TranslationBlock(pos, value.length(), plainStyle, (forms[i].translate && state.getKind() != MORPHO_MODE_PRONOUN) ? 10 : 11));
			pos += value.length();
			buffer.append(value);
			String[] formNames = forms[i].formNames;
			int nNames = formNames.length, j = 0;
			while (j < nNames)
			{
				String currentForm = formNames[j];
				String formValue = punctuate(currentForm, j == nNames - 1);
				blocks.add(new TranslationBlock(pos, formValue.length(), italicStyle, 11));
				pos += formValue.length();
				buffer.append(formValue);
				j++;
			}
		}
		// This replaces source and resets blockIndex, so it must not run in the middle of another
		// layout.
		layoutBlocks(blocks, out, buffer, buffer.length());
	}

	/**
	 * Writes srcLang unescaped into a centred title div styled by appendStylesheet.
	 */
	private static void appendTitle(StringBuffer out, String srcLang) {
		out.append("<div class='line title'>");
		out.append(srcLang);
		out.append("</div>\n");
	}

	/**
	 * Markup tables become links in this mode and real HTML tables in MODE_ALTERNATIVES.
	 */
	private static final int MODE_TRANSLATION	= 1;

	private static final int	MODE_ALTERNATIVES	= 2;

	/**
	 * Morphology kinds from the word's morpho state: noun forms are shown after the entry, pronoun
	 * forms before it.
	 */
	private static final int	MORPHO_MODE_NOUN	= 1;

	private static final int	MORPHO_MODE_PRONOUN	= 5;

	/**
	 * Combining Diacritical Marks, U+0300 through U+036F.
	 */
	private static boolean isCombiningMark(char c)
	{
		return (c >= 0x300 && c <= 0x36f);
	}

	/**
	 * Fetched once per layoutBlocks call and used by appendBlock.
	 */
	private Dictionary dictionary;
	
	

	/**
	 * Receives tags parsed from markup runs and writes their HTML into the shared output buffer,
	 * mapping label and link to a, row to tr and cell to td. It changes the owning Translation's
	 * link, table and showAll flags and the shared tableProvider state, so start and end tags must
	 * arrive in document order. tableIndex is the index of the block the tag was found in and
	 * identifies the table.
	 */
	public static class MetaHandler implements IMetaHandler {

	    public MetaHandler(Translation translation, StringBuffer outputBuffer, int tableIndex) {
	        this.translation = translation;
	        tagAliases = new HashMap();
	        tagAliases.put("label", "a");
	        tagAliases.put("link", "a");
	        tagAliases.put("table", "table");
	        tagAliases.put("img", "img");
	        tagAliases.put("row", "tr");
	        tagAliases.put("cell", "td");
	        output = outputBuffer;
	        this.tableIndex = tableIndex;
	    }

	    /**
	     * Returns the HTML alias of a tag name, matched in lower case, or the name unchanged when
	     * it has none.
	     */
	    private String mapTagName(String s) {
	        String tagAlias = (String) tagAliases.get(s.toLowerCase(Locale.ENGLISH));
	        if (tagAlias != null) {
	            return tagAlias;
	        } else {
	            return s;
	        }
	    }

	    /**
	     * Ends a tag and lifts the no-links stretch. In translation mode row and cell ends write
	     * nothing, and a table end stores tableIndex as the current table's rowIndex and lets text
	     * through again. When the start tag was a skipped spanned cell, skipNext swallows this end
	     * tag and is cleared.
	     */
	    @Override
	    public final void onEndTag(String tag) {
	        translation.noLinks = false;
	        // mode 1 replaces tables with links, mode 2 renders them as HTML tables
	        if(translation.getMode() == MODE_TRANSLATION){
	            if(tag.equalsIgnoreCase("row")){
	                return;
	            } else if(tag.equalsIgnoreCase("cell")){
	                return;
	            } else if(tag.equalsIgnoreCase("table")){
	                // alternate table rendering depends on current position in table
	                Translation.tableProvider.getCurrentTable().rowIndex = tableIndex;
	                translation.skipLinks = false;
	            }
	        }
	        if (!Translation.tableProvider.skipNext) {
	            if(translation.getMode() == MODE_ALTERNATIVES){
	                // Leaving a drawn cell in alternatives mode hides text until the next cell
	                // opens.
	                if(mapTagName(tag).equals("td")){
	                    translation.showAll = false;
	                }
	            }
	            output.append("</").append(mapTagName(tag)).append('>');
	        } else {
	            Translation.tableProvider.skipNext = false;
	        }
	    }

	    /**
	     * Starts a tag and turns word links off until its end tag. link tags become in-page
	     * anchors when the target equals the current word's link id, otherwise navigation to a
	     * labeled URI; label tags become named anchors; table, row and cell build HTML tables or,
	     * in translation mode, a single link to the registered table; img tags show a registered
	     * resource.
	     */
	    @Override
	    public final void onStartTag(String tag, HashMap attributes) {
	        translation.noLinks = true;
	        String url = (String) attributes.get("link");
	        String anchor = (String) attributes.get("label");
	        String direction = (String) attributes.get("dir");
	        if (tag.equalsIgnoreCase("link")) {

	            if (url.equals(ClientState.getCurrentWord().getLinkId())) {
	                output.append((new StringBuilder("<a href=\"#")).append(anchor).append("\">").toString());
	            } else {
	                String scheme;
	                output.append("<a onClick=\"javascript: window.location='");
	                boolean isTranslationLink;
	                int dictId;
	                try{
	                    // A dir other than 0 and 2 targets the pair dictionary; when that lookup
	                    // throws NullPointerException the current word's dictionary is used.
	                    if (direction != null && !direction.equals("0") && !direction.equals("2")) {
	                        dictId = translation.getDictionary().toPairDictionary().dictId;
	                    } else
	                        dictId = ClientState.getCurrentWord().getDictId();
	                }catch(NullPointerException e){
	                    dictId = ClientState.getCurrentWord().getDictId();
	                }
	                // dir 2 or 3 uses the info scheme, anything else the link scheme.
	                isTranslationLink = (direction != null && (direction.equals("2") || direction.equals("3")));
	                if (isTranslationLink)
	                    scheme = "info";
	                else
	                    scheme = "link";
	                Uri uri = Start.buildLabeledUri(scheme, dictId, anchor, url);
	                output.append(uri);
	                output.append("'\">");
	            }
	        } else if (tag.equalsIgnoreCase("label")) {
	            output.append((new StringBuilder("<a name=\"")).append(anchor).append("\">").toString());
	        } else if (tag.equalsIgnoreCase("table")) {
	            // begin of the table
	            // do not render table, put link instead
	            if(translation.getMode() == MODE_TRANSLATION){
	                translation.skipLinks = true;

	                output.append("<a onClick=\"javascript: window.location='");
	                output.append(Translation.tableUrl("table", new TranslationUtils.Table(tableIndex)));
	                output.append("'\">");
	                output.append((new StringBuilder("<U><font color=\"#00008B\">")).append(translation.getContext().getString(R.string.table_rrendering)).append("<BR><BR></font></U> ").toString());
	                output.append("</a>");
	            } else {
	                output.append("<table width=100% border=1 cellpadding=1 cellspacing=0 rules=all frame=box bordercolor=gray>");
	            }
	        } else if (tag.equalsIgnoreCase("row")) {
	            // begin of the row
	            translation.position = 0;
	            Translation.tableProvider.getCurrentTable().rowOffset = 0;
	            if(translation.getMode() == MODE_ALTERNATIVES){
	                output.append("<tr>");
	            }
	        } else if (tag.equalsIgnoreCase("cell")) {
	            // begin of the cell
	            String width = (String) attributes.get("width");
	            String rowspan = (String) attributes.get("rowspan");
	            // position is the cumulative percentage: widths 30% and 70% give positions 30 and
	            // 100.
	            translation.position += Integer.valueOf(width.replace("%", ""));
	            int colspan = Translation.tableProvider.countSpannedColumns(translation.position);
	            int spanLevel = Translation.tableProvider.getCurrentTable().getSpan(translation.position);
	            // A position still covered by a rowspan from an earlier row uses up one level and
	            // writes no cell; skipNext makes the matching end tag vanish too.
	            if (spanLevel > 0) {
	                Translation.tableProvider.getCurrentTable()
	                        .putSpan(translation.position, spanLevel - 1);
	                Translation.tableProvider.skipNext = true;
	            } else {

	                // need draw cell
	                String td = (Integer.valueOf(width.replace("%", "")) == 100 ? "th" : "td");
	                if(translation.getMode() == MODE_TRANSLATION){
	                    Translation.tableProvider.getCurrentTable().addColumnStop(translation.position);
	                } else {

	                    output.append("<" + td +" width=\"" + width + "\" ");
	                    if (rowspan != null) {
	                        // The rowspan attribute is written one larger than given, and the
	                        // given count is recorded as span levels for later rows at this
	                        // position.
	                        output.append("rowspan=\"" + (Integer.parseInt(rowspan) + 1) + "\" ");
	                        Translation.tableProvider.getCurrentTable().putSpan(translation.position,
	                                Integer.parseInt(rowspan));
	                    }
	                    if (colspan > 1) {
	                        output.append(" colspan=" + colspan);
	                    }
	                    output.append(">");
	                    // Text is shown again now that a cell is open.
	                    translation.showAll = true;
	                }
	            }
	        } else if (tag.equalsIgnoreCase("img")) {
	            String path = (String) attributes.get("url");
	            String id = (String) attributes.get("id");

	            // The image is registered under url with id as its value.
	            String imageWithPath = translation.buildImageUrl(path, id);

	            Uri uri = Uri.parse(imageWithPath);
	            // The src uses the registered address with its scheme set back to http, while the
	            // click target keeps the image scheme.
	            uri = new Uri.Builder().scheme("http").encodedAuthority(uri.getAuthority()).encodedPath(uri.getPath()).build();

	            output.append("<img style='max-width: 90%;' src=\"").append(uri.toString());
	            output.append("\" onClick=\"javascript: window.location='");
	            output.append(imageWithPath);
	            output.append("'\">");
	        }
	    }

	    /**
	     * Owning renderer whose flags and mode the tags read and change.
	     */
	    final Translation translation;
	    private HashMap tagAliases;
	    private StringBuffer output;
	    private int tableIndex;


	}
}
