/*
 * Lists the file filter choices: all files, PDFs only or videos only.
 */
package com.pelvovel.ui.main

enum class Filtering{
    all, pdf, video
}
