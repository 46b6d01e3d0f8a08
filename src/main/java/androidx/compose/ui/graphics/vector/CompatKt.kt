package androidx.compose.ui.graphics.vector

private var XmlUtilExa: Int = 0

// Runs once when the file class is loaded.
private val staticInit: Unit = run {
    if (XmlUtilExa() != 0) {
        XmlUtilExa(21)
    }
}

fun XmlUtilExa(i: Int) {
    XmlUtilExa = i
}

fun XmlUtilExa(): Int {
    return XmlUtilExa
}

fun XmlUtilExb(): Int {
    if (XmlUtilExa() == 0) {
        return 13
    }
    return 0
}
