/*
 * Carries the generic type ApiResponse<UserQuestionItem> so Gson can parse the stored response.
 */
package app.util2

import com.google.gson.reflect.TypeToken
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.UserQuestionItem

class UserQuestionTypeToken : TypeToken<ApiResponse<UserQuestionItem>?>() {
}
