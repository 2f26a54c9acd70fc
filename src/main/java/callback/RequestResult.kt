package callback

/**
 * Outcome of one server call: Success carries the decrypted reply, Fail a server code (or a
 * local negative code) and its message.
 */
sealed class RequestResult<out T> {

    class Success<out T>(val data: T) : RequestResult<T>() {
        override fun toString(): String = "Success{data=$data}"
    }

    class Fail(val code: Int, val message: String) : RequestResult<Nothing>() {
        override fun toString(): String = "Fail{code=$code, message=$message}"
    }

    fun isSuccess(): Boolean = this is Success
}
