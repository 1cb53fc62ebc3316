package json

/** A JSON array built item by item. */
class JsonArray : ArrayList<Any?>()
