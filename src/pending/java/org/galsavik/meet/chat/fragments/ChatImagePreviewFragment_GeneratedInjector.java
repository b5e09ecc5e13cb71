/*
 * Component contract that fills a ChatImagePreviewFragment's injected fields.
 */
package org.galsavik.meet.chat.fragments;

public interface ChatImagePreviewFragment_GeneratedInjector {
  void injectChatImagePreviewFragment(ChatImagePreviewFragment chatImagePreviewFragment);
}
