/*
 * Scripted candidate data for the tutorial: each table has one row per tutorial word, chosen by
 * XT9IMETutorial.activeString, and one column per edit-word length.
 */
package com.htc.sense.ime.XT9IME;

class FakePD {
    
    /**
     * Each entry is a |-separated candidate list; when shown, its first item is replaced by the
     * engine's exact word, and empty entries pair with a zero count.
     */
    public final static String[][] STRING = {{"","","","","","SIMPLR|SIMPLE|SIMPLE<R>|SIMPLE<ST>|SIMPLE<TON>|DIMPLE<S>"},
                                      {"N|B|M","NS|ND|NA|MS|MA|NA<ME>|NA<TIONAL>|MA<Y>|NA<TURE>|NA<TURAL>|BA<CK>|BA<SED>|MA<IL>|NA<VIGATION>|MA<KE>|BA<D>|BA<SE>|BA<NK>|BA<BY>|BA<SIC>|MA<RK>|BA|BS|BD","NSF|BAD|NAG|MAC|MSG|BAG|MAG|MAD|MAG<AZINE>|BAC<K>|MAD<E>|MAC<HINE>|MAG<NUM>|MAG<ENTA>|MAG<NOLIA>|BAD<MINTON>|MAD<E-UP>|MAD<ONNA>|BAC<KSTREET>|BAC<KPACKER>|BAC<KDOOR>|MAC<K>|MAC<BETH>|MAC<ARTHUR>|BAC|MAF|BAF","NSFO|BACK|MACK|MADO<NNA>|BACK<STREET>|BACK<PACKER>|BACK<DOOR>|MAFI<A>|MAGI<C>|BACO<N>|NAGP<UR>|MAGI<CAL>|MAGI<CALLY>|MAGI<STRATE>|MAGI<STRATES>|MAGI<CIAN>|MAGI<CIANS>|BACK<S>|BACK<ED>|MADO|MAFI|MAGI|BACO|NAGP|MADI|MACI","NSFOX|MAGIC|MAGIC<AL>|MAGIC<ALLY>|MAGIC<IAN>|MAGIC<IANS>"},
                                      {"","","","","","","","","","INNOVATIOM|INNOVATION"},
                                      {"","","","","","","","CREATIVR|CREATIVE"}};
    /**
     * Index of the candidate to highlight for each row and length; rows have the same lengths as
     * those of STRING.
     */
    public final static int[][] ACTIVE_WORD_IDX ={{0,1,1,1,1,1},
                                           {0,1,1,1,1},
                                           {0,1,1,1,1,1,1,1,1,1},
                                           {0,1,1,1,1,1,1,1}};
    /**
     * Candidate count reported by the list builder; zero means no list and the inline text is
     * removed.
     */
    public final static int[][] CAND_COUNT = {{0,0,0,0,0,6},
                                       {3,24,27,26,6},
                                       {0,0,0,0,0,0,0,0,0,2},
                                       {0,0,0,0,0,0,0,2}};
}
