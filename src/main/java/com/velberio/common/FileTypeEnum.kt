/*
 * Enumerates the two file kinds, pdf and image, whose lowercase constant names are also their
 * name() strings.
 */
package com.velberio.common

enum class FileTypeEnum {
    pdf, image
}
