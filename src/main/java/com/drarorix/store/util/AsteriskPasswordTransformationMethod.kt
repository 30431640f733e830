/*
 * Masks password text by giving the view a sequence with the source's length that returns an
 * asterisk at every index, so the real characters never reach the screen.
 */
package com.drarorix.store.util

import android.text.method.PasswordTransformationMethod
import android.view.View

class AsteriskPasswordTransformationMethod : PasswordTransformationMethod() {

    inner class PasswordCharSequence(private val source: CharSequence) : CharSequence {
        override val length: Int
            get() = source.length

        override fun get(index: Int): Char {
            return '*'
        }

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
            // Slices stay wrapped, so substrings are masked too.
            return PasswordCharSequence(source.subSequence(startIndex, endIndex))
        }
    }

    override fun getTransformation(source: CharSequence?, view: View?): PasswordCharSequence? {
        return source?.let { PasswordCharSequence(it) }
    }
}
