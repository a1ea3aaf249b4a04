/*
 * Subclasses androidx FileProvider without adding any behaviour.
 */
package uts.sdk.modules.ywldFiles

import androidx.core.content.FileProvider

class AppFileProvider : FileProvider()
