/*
 * Wraps a native morphology engine behind IMorphologyCore: it opens a dictionary by folder and
 * name and finds the base forms of a word. open creates the Native object on first use and must
 * succeed before getBaseForms is called. getBaseForms strips accents from the word, then regroups
 * the engine's flat result into one WordForm per base word.
 */
package com.evrivo.wrappers.morphology;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.german_russian.deluxe.Utils;
import com.evrivo.morphology.WordForm;
import com.evrivo.morphology.jni.Native;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JNIMorphoData implements IMorphologyCore {
	Native JNI;
	
	@Override
	public final IDictionaryInfo getDictionaryInfo() {
		return new MorphoDictionaryInfo(this);
	}

	@Override
	public final void open(String path, String name, sldTranslatorListener[] listeners,
			sldPRC prc) throws sldExceptionResource 
	{
		if(JNI == null)	JNI = new Native();
		
		// A slash is appended here, so path is expected without a trailing separator; any nonzero
		// return code becomes an sldExceptionResource.
		int resCode = JNI.open(path + "/", name);
		
		if(resCode != 0)
			throw new sldExceptionResource(516);
	}

	@Override
	public final void close() {
		if(JNI != null){
			JNI.close();
		}
	}

	@Override
	public WordForm[] getBaseForms(String word) {
		word = Utils.stripAccents(word); 
		String forms[] = JNI.getBaseForms(word);
		
		if(forms == null) {
			return null;
		}
		
		// Group form names by base word; the native result alternates word and form name
		Map<String, ArrayList<String>> hashArr = new HashMap<String, ArrayList<String>>();
		ArrayList<String> formNamesArr;
		
		// Integer division drops an odd last element. For
		// ["Haus","Nom","Haus","Dat","Haus","Nom"], the single key Haus ends up with
		// ["Nom","Dat"], because the repeated Nom is skipped.
		for (int i = 0; i < forms.length / 2; i++) {
			formNamesArr = hashArr.get(forms[i*2]);
			
			if(formNamesArr == null) {
				formNamesArr = new ArrayList<String>();
			}
			
			if (!formNamesArr.contains(forms[i*2 + 1]))
				formNamesArr.add(forms[i*2 + 1]);
			
			hashArr.put(forms[i*2], formNamesArr);
		}
		
		WordForm result[] = new WordForm[hashArr.size()];
		
		// The result follows HashMap iteration order, not the order in which the engine returned
		// the words.
		Iterator<String> itArr = hashArr.keySet().iterator();
		
		int i = 0;
		while(itArr.hasNext()) {
			result[i] = new WordForm();
			result[i].word = itArr.next();
			
			formNamesArr = hashArr.get(result[i].word);
			
			result[i].formNames = formNamesArr.toArray(new String[formNamesArr.size()]);
			
			i++;
		}
		
		return result;
	}

}
