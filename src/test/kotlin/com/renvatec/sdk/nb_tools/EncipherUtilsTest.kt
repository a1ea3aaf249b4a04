package com.renvatec.sdk.nb_tools

import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EncipherUtilsTest {
    @Test
    fun encryptThenDecryptGivesTheText() {
        val text = """{"bookId":"1212001","buy":"人教版"}"""
        val encrypted = EncipherUtils.encrypt(text)!!
        assertEquals(-1, encrypted.indexOf('\n'))
        assertEquals(text, EncipherUtils.decryptRjData(Base64.getDecoder().decode(encrypted)))
        assertNull(EncipherUtils.decryptRjData(null))
        assertNull(EncipherUtils.decryptRjData(ByteArray(5)))
    }
}
