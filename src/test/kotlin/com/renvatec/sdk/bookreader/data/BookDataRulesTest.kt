/*
 * Checks small data rules of the reader by building objects directly and asserting on them: how
 * pages pair into spreads and label their numbers, how track and support flags read their string
 * values, how subject names map to subject constants, and when an evaluation result turns into a
 * simple result. The tests share no state and can run in any order.
 */
package com.renvatec.sdk.bookreader.data

import com.renvatec.sdk.bookreader.constant.FillPageType
import com.renvatec.sdk.bookreader.constant.isMiddleOrEnd
import com.renvatec.sdk.bookreader.constant.isStartPage
import com.renvatec.sdk.data.PdpPageInfo
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.data.toSimpleEvaluationResult
import com.valletix.xs_evaluatekit.data.EvalResult
import com.valletix.xs_evaluatekit.data.EvaluationData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class BookDataRulesTest {

    /**
     * Builds a track with only the two flag strings set, so the tests can feed "1", "0", null and
     * empty values to it.
     */
    private fun track(evaluation: String?, recite: String?) =
        TrackInfo(is_evaluation = evaluation, is_recite = recite, sameContinueIdTrackInfo = null)

    @Test fun pagePairingAndPageNumbers() {
        val cover = BookPage(page_id = 1, page_no_v2 = "封面", isLandscapeMode = true)
        val left = BookPage(page_id = 2, page_no = 2, isLandscapeMode = true)
        val right = BookPage(page_id = 3, page_no = 3)
        left.rightBookPage = right
        // A page with no right page set is single, and its horizontal right page is then a page
        // with id 0 rather than null.
        assertFalse(cover.isDoublePage)
        assertEquals(0L, cover.getRightPageForHorizontal().page_id)
        assertTrue(left.isDoublePage)
        // first and second read the spread as left page, then right page.
        assertSame(left, left.first)
        assertSame(right, left.second)
        // a page's copy is the same page, in a hash set too
        assertTrue(left.copyPage() in hashSetOf(left))
        assertEquals("封面", cover.pageNo)
        // pageNo does not always return page_no_v2 unchanged: "5页" gains a leading "第", while "封面"
        // above stays as it is.
        assertEquals("第5页", BookPage(page_no_v2 = "5页").pageNo)
        // left sets only page_no, so pageNo falls back to it: 2 becomes "2".
        assertEquals("2", left.pageNo)

        // docMode: the right page is the one carrying the right page's number
        val book = MagicBook().apply { docMode = true }
        val list = listOf(left, BookPage(page_id = 9, page_no = 3))
        // rightPage carries only page_no 3. After the call, rightBookPage is the list's page with
        // that number (id 9), no longer right (id 3).
        left.rightPage = BookPage(page_no = 3)
        left.handlerRightBookPage(book, 0, list)
        assertEquals(9L, left.rightBookPage!!.page_id)
    }

    @Test fun trackAndBookFlags() {
        val page = BookPage(track_info = listOf(track("1", "0"), track("0", "1"), track(null, "")))
        // Only is_evaluation "1" counts as follow-read support; "0" and null both give false.
        assertEquals(listOf(true, false, false), page.track_info!!.map { it.isSupportFollowRead })
        // Of the three tracks, only the second has is_recite "1", and the recite list holds
        // exactly one track.
        assertEquals(1, page.getCurrentPageReciteTrackList().size)
        assertTrue(Support(autoread = "1").supportAutoRead())
        assertFalse(Support(evaluation = "0").supportEvaluation())
        // START is a start page but not middle-or-end; END is middle-or-end.
        assertTrue(FillPageType.START.isStartPage)
        assertTrue(FillPageType.END.isMiddleOrEnd)
        assertFalse(FillPageType.START.isMiddleOrEnd)
    }

    @Test fun subjectsEvaluationStatesAndResults() {
        // A grade-and-subject name maps to a subject constant; a name matching neither English nor
        // Chinese gives SUBJECT_OTHER.
        assertEquals(SUBJECT_ENGLISH, SubjectHelper.getBookSubject("小学英语"))
        assertEquals(SUBJECT_CHINESE1, SubjectHelper.getBookSubject("初中语文"))
        assertEquals(SUBJECT_OTHER, SubjectHelper.getBookSubject("美术"))
        assertTrue(isEnglish(SUBJECT_ENGLISH))
        val state = EvaluationState.StopEvaluation
        with(state) {
            // CancelEvaluate counts as an exit state and StopEvaluation does not.
            assertTrue(EvaluationState.CancelEvaluate.isExitState())
            assertFalse(EvaluationState.StopEvaluation.isExitState())
        }
        val page = PdpPageInfo("第1页", 1002, null, null, null)
        val result = EvalResult().apply { result_type = "success"; score = 87f }
        // A "success" result converts to a non-null simple result: the evaluation data's trackId 3
        // becomes the string "3", and the score 87f is carried over unchanged.
        val simple = result.toSimpleEvaluationResult(TrackMode.FOLLOW_READING, page, EvaluationData(trackId = 3), null, 5L, null)!!
        assertEquals("3" to 87f, simple.trackId to simple.score)
        // Changing only result_type to "exception" makes the same conversion return null.
        result.result_type = "exception"
        assertNull(result.toSimpleEvaluationResult(TrackMode.FOLLOW_READING, page, EvaluationData(), null, 5L, null))
    }
}
