/*
 * Holds one dictionary row: the en, es and es_norm strings read together from the database.
 */
package com.zalnefen.diccionarioesen.utils

class Diccionario {

    var en: String
    var es: String
    var es_norm: String

    constructor(en: String, es: String, es_norm: String) {
        this.en = en
        this.es = es
        this.es_norm = es_norm
    }

}
