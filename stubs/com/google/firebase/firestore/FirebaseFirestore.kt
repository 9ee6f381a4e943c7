// Stand-in for Cloud Firestore (firebase-firestore is not served here): the members the app calls, reading each
// document from a JSON file. Layout (relative to the working directory, the repository root; the system property
// firestore.dir names another folder):
//   stubs/firestore/<collection>/<document>.json   e.g. stubs/firestore/General/generalData.json, .../data-<code>.json
// A missing file is a document that does not exist; toObject maps the JSON onto the given class with Gson.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import java.io.File
import java.io.IOException

class FirebaseFirestore private constructor(private val root: File) {
    fun collection(collectionPath: String) = CollectionReference(File(root, collectionPath))

    companion object {
        @JvmStatic fun getInstance() = FirebaseFirestore(File(System.getProperty("firestore.dir") ?: "stubs/firestore"))
    }
}

class CollectionReference internal constructor(private val dir: File) {
    fun document(documentPath: String) = DocumentReference(File(dir, "$documentPath.json"))
}

class DocumentReference internal constructor(private val file: File) {
    fun get(): Task<DocumentSnapshot> = try {
        Tasks.forResult(DocumentSnapshot(if (file.isFile) file.readText() else null))
    } catch (e: IOException) {
        Tasks.forException(e)
    }
}

class DocumentSnapshot internal constructor(private val json: String?) {
    fun exists() = json != null
    fun <T> toObject(valueClass: Class<T>): T? = json?.let { Gson().fromJson(it, valueClass) }
}
