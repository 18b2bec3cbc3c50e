/*
 * Holds the app definition as a process-wide singleton created on the first getInstance call. It
 * stores the permitted languages with an index of the current one, the node tree, and the
 * templates. A SparseArray indexes the templates by id. getTemplateFromIdTemplate and
 * getMeteoModule read only that index, so clean() must run after templates changes. The language
 * helpers cycle, clamp or look up the current index.
 */
package com.lanvorix.mountainresort.beans;

import android.util.Log;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;

public class DefApp implements Serializable {
	private static final long serialVersionUID = 1L;
	public static DefApp me = null;
	public ArrayList<Language> languagesPermitted = new ArrayList<Language>();
	public int currlanguage=0;
	public ArrayList<Node> nodes = new ArrayList<Node>();
	public ArrayList<Template> templates = new ArrayList<Template>();
	/**
	 * Rebuilt from templates only by clean().
	 */
	public EisSparseArray indexTemplatesID = new EisSparseArray();
	public static DefApp getInstance() {
		if(me==null) {
			me = new DefApp();
		}
		return me;
	}
	
	public class EisSparseArray extends SparseArray<Template> implements Serializable {
		private static final long serialVersionUID = 1L;
	}
	
	public void clean(){
		indexTemplatesID = new EisSparseArray();
		for (int i = 0; i < templates.size(); i++) {
			// put replaces the previous entry, so when two templates share an id the later one in
			// the list wins.
			indexTemplatesID.put(templates.get(i).id, templates.get(i));
		}
	}
	
	public Language getCurrentLanguage(){
		Language lang = new Language();
		// An out-of-range index yields a new, empty Language instead of throwing.
		if(currlanguage<languagesPermitted.size()){
			lang = languagesPermitted.get(currlanguage);
		}
		return lang;
	}
	
	/**
	 * Ritorna il codice della lingua all'indice dato, "eng" se non disponibile
	 */
	public String getLanguageCode(int index){
		String lang ="eng";
		if(languagesPermitted!=null) {
			try{
				// If the entry exists but its Code is null, null is returned rather than "eng".
				lang =languagesPermitted.get(index).Code;
			} catch (Exception e) {}
		}
		return lang;
	}
	
	public Node getMeteoModule(){
		Node meteoNode = new Node();
		 try {
		        for (Node currNode : nodes) {
		            // A node whose template id is missing from the index makes this throw. The
		            // catch then logs the error and returns the card found so far.
		            String templateName = DefApp.getInstance().getTemplateFromIdTemplate(currNode.id_template).name.toLowerCase();
		            if (templateName.equals(Node.NodeType.METEO)) {
		                for (Node currNode2 : currNode.children) {
		                    String templateName2 = DefApp.getInstance().getTemplateFromIdTemplate(currNode2.id_template).name.toLowerCase();
		                    // Each later match replaces the earlier one, so the last meteo card
		                    // found wins. If there is no match, an empty Node is returned.
		                    if (templateName2.equals(Node.NodeType.METEO_CARD))
		                        meteoNode = currNode2;
		                }
		            }
		        }

		    } catch (Exception e) {
		    	Log.e("DefApp", "error getMeteoModuleForCamera");
		    }
		return (meteoNode);
	}
	
	public int getPermittedLanguagesSize(){
		int size = 0;
		if(languagesPermitted!=null) {
			size = languagesPermitted.size();
		}
		return size;
	}

	public Template getTemplateFromIdTemplate(int id_template) {
		return indexTemplatesID.get(id_template);
	}
	
	public void manageLanguage(){
		// The index cycles through the list: with 3 languages it goes 0→1→2→0. With an empty list,
		// size-1 is -1, so the index becomes 0.
		if(currlanguage<languagesPermitted.size()-1){
			currlanguage++;
		} else {
			currlanguage = 0;
		}
	}
	
	public void tryToSetCurrentLanguage(Language lang_to_set){
		if(languagesPermitted!=null && languagesPermitted instanceof ArrayList){
			// Language does not override equals, so indexOf finds only the very same instance, not
			// an equal code.
			int indexOfLang = languagesPermitted.indexOf(lang_to_set);
			if(indexOfLang>=0){
				currlanguage=indexOfLang;
			}
		}
	}
	
}
