package json

/** A JSON object built key by key; Gson writes it as an object when it is a request body. */
class JsonParams : LinkedHashMap<String, Any?>()
