/*
 * Builds a list of SourceItem entries from an XML stream, each entry holding the GroupItem list
 * read from its nested group elements. The constructor runs init and then parse, so every callback
 * below fires during construction, and publish only forwards the finished list to DataDispatcher.
 * The callbacks rely on the inherited currentTag and text buffer. onText appends characters to the
 * buffer, and onElementEnd stores the buffered text into the current group or entry, whichever the
 * ingroup flag picks.
 */
package com.evvevik.net.response;

import com.evvevik.net2.XmlResponseHandler;
import com.evvevik.e.registry.DataDispatcher;
import com.evvevik.core.model.GroupItem;
import com.evvevik.core.model.SourceItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class GroupXmlHandler extends XmlResponseHandler {

	private ArrayList<SourceItem> entries = null;
	private ArrayList<GroupItem> groups = null;
	private SourceItem entry = null;
	private GroupItem group = null;
	
	/**
	 * Set at each GROUP start and cleared only at the next SOURCE start, so ID and description
	 * tags go to the group from a group's start until the following source begins.
	 */
	private boolean ingroup = false;

	public GroupXmlHandler(InputSource inputSource) {
		super(inputSource);
		// init has to precede parse, otherwise the first SOURCE end would add to a null entries
		// list.
		init();
		parse();
	}

	@Override
	protected void init() {
		entries = new ArrayList<SourceItem>();
	}

	@Override
	protected void onDocumentStart() {}

	@Override
	protected void onDocumentEnd() {}

	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) {
		switch (this.currentTag) {
		case SOURCE:
			this.ingroup = false;
			this.entry = new SourceItem();
			break;
		
		case GROUP_LIST:
			this.groups = new ArrayList<GroupItem>();
			break;
			
		case GROUP:
			this.ingroup = true;
			this.group = new GroupItem();
			break;
		}
	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName) {
		switch (this.currentTag) {
		case SOURCE:
			this.entries.add(this.entry);
			break;
		
		case GROUP_LIST:
			// Assumes the group list sits inside a source, since entry is only created at a SOURCE
			// start.
			this.entry.setGroups(this.groups);
			break;
			
		case GROUP:
			this.groups.add(this.group);
			break;

		case ID:
			// The buffered text must be a decimal integer; for example "12" sets id 12, while
			// non-numeric text makes Integer.valueOf throw.
			if(this.ingroup)
				this.group.setId(Integer.valueOf(this.text.toString()));
			else
				this.entry.setId(Integer.valueOf(this.text.toString()));
			break;
			
		case CN_DESP:
			if(this.ingroup)
				this.group.setCnDesp(text.toString());
			else
				this.entry.setCnDesp(text.toString());
			break;
			
		case CHI_DESP:
			if(this.ingroup)
				this.group.setChiDesp(text.toString());
			else
				this.entry.setChiDesp(text.toString());
			break;
		
		case JP_DESP:
			if(this.ingroup)
				this.group.setJpDesp(text.toString());
			else
				this.entry.setJpDesp(text.toString());
			break;
			
		case DESP:
			if(this.ingroup)
				this.group.setDesp(text.toString());
			else
				this.entry.setDesp(text.toString());
			break;
			
		// for group item
		case SHOW_EN:
			// Outside a group these flags are ignored; only the exact text "0" yields false, so
			// "1" or empty text yields true.
			if(this.ingroup)
				this.group.setShowEn(!"0".equals(this.text.toString())); // if value is not 0, set to true
			break;
			
		// for group item
		case SHOW_CHI:
			if(this.ingroup)
				this.group.setShowChi(!"0".equals(this.text.toString())); // if value is not 0, set to true
			break;
			
		// for group item
		case SHOW_CN:
			if(this.ingroup)
				this.group.setShowCn(!"0".equals(this.text.toString())); // if value is not 0, set to true
			break;
			
		// for group item
		case SHOW_JP:
			if(this.ingroup)
				this.group.setShowJp(!"0".equals(this.text.toString())); // if value is not 0, set to true
			break;
		}
	}

	@Override
	protected void onText(char[] ch, int start, int length)
			throws UnsupportedEncodingException {
		String s = new String(ch, start, length);

		switch (this.currentTag) {
		case ID:
		case DESP:
			// for group item
		case SHOW_EN:
		case SHOW_CHI:
		case SHOW_CN:
		case SHOW_JP:
			this.text.append(s);
			break;
		
		// force output in UTF-8
		case CHI_DESP:
		case CN_DESP:
		case JP_DESP:
			s = new String(s.getBytes("UTF-8"), "UTF-8");
			this.text.append(s);
			break;
		}
	}

	@Override
	protected void onFinished() {
	}

	@Override
	public void publish() {
		DataDispatcher.getInstance().dispatchList(entries);
	}
}
