package com.lordador.app.shelf

/** The shelf's sort orders, each a column of the catalogue's book table. */
enum class ShelfSort(val label: String, val column: String) {
    Title("名称", "title"), Added("添加时间", "id"), LastRead("最近阅读", "read_at"), Size("大小", "size"), Pages("页数", "pages"),
}
