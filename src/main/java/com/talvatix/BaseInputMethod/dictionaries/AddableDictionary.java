package com.talvatix.BaseInputMethod.dictionaries;

/**
 * A dictionary that supports updates: in particular, adding words
 * after it has been created.
 */
abstract public class AddableDictionary extends Dictionary {

   /**
    * Creates an addable dictionary with the specified name.
    */
   protected AddableDictionary(String name) {
       // The name is handed to Dictionary unchanged.
       super(name);
   }

   /**
    * Adds a word to the dictionary.
    */
   abstract public void addWord(String word, int frequency);
}
