// Stand-in for androidx.lifecycle's obfuscated name of Lifecycle.Event: the real class of
// lifecycle-common.
package androidx.lifecycle

typealias m_2 = Lifecycle.Event
