package cloudconfig.core

interface QueryConverter2<In, Out> {
    /**
     * Declares no IOException, unlike Converter2.convert.
     */
    fun convertQuery(value: In): Out
}
