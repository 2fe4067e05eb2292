package com.lordador.app.reader

// Stage the QNN assets and return the staged directory path.
fun stageQnnAssetsDir(): String? = OnDeviceTranslator.stageQnnAssets()
