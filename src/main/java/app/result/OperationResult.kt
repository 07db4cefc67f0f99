package app.result

/**
 * 操作结果
 * @param isSuccess 是否成功
 * @param filePath 文件路径
 * @param errorMessage 错误信息
 */
class OperationResult(private val isSuccess: Boolean, private val filePath: String?, private val errorMessage: String?) {
    /**
     * 转换为 Map
     * @return HashMap<String, Any?> Map 类型的数据，包含 isSuccess、filePath 和 errorMessage 键值对
     */
    fun toMap(): HashMap<String, Any?> {
        // Keys must stay exactly isSuccess, filePath and errorMessage; null fields are still
        // stored as entries, not left out.
        val map: HashMap<String, Any?> = HashMap()
        map["isSuccess"] = isSuccess
        map["filePath"] = filePath
        map["errorMessage"] = errorMessage
        return map
    }
}
