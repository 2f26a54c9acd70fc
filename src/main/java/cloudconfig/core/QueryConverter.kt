package cloudconfig.core

interface QueryConverter<In, Out> {
    /**
     * Declares no IOException, unlike Converter.convert.
     */
    fun convertQuery(value: In): Out
}
