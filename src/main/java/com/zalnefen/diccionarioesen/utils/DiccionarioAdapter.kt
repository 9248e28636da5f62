/*
 * Binds dictionary entries to list rows. Each row shows the word in the current language first and
 * its translation second, with a button that speaks the first word through Utils.speech. setData
 * replaces every entry, while setLanguage only stores the flag, so rows already drawn keep their
 * order until getView runs again.
 */
package com.zalnefen.diccionarioesen.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.TextView

import com.zalnefen.diccionarioesen.R

class DiccionarioAdapter(context: Context, isSpanish: Boolean) : ArrayAdapter<Diccionario>(context, R.layout.item_word) {

    private var mInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var isES: Boolean = isSpanish

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val item = getItem(position)

        // A new row is inflated on every call, and convertView is not used.
        val vista = mInflater.inflate(R.layout.item_word, null)

        vista.findViewById<TextView>(R.id.txtWord1).text = if (isES) {
            item?.es
        } else {
            item?.en
        }

        vista.findViewById<TextView>(R.id.txtWord2).text = if (isES) {
            item?.en
        } else {
            item?.es
        }

        // This button speaks the word placed in txtWord1. A null item or null word speaks nothing.
        vista.findViewById<ImageButton>(R.id.btnSearch).setOnClickListener {

            if (isES) {
                item?.es?.let { Utils.speech(context, it) }
            } else {
                item?.en?.let { Utils.speech(context, it) }
            }
        }

        return vista

    }

    /**
     * The adapter is cleared before adding, so afterwards it holds exactly data.
     * notifyDataSetChanged makes the list redraw its rows.
     */
    fun setData(data: ArrayList<Diccionario>) {
        clear()
        addAll(data)
        notifyDataSetChanged()
    }

    fun setLanguage(isSpanish: Boolean) {
        isES = isSpanish
    }

}
