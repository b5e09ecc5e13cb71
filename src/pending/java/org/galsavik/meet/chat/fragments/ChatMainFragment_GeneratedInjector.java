/*
 * Component contract that fills a ChatMainFragment's injected fields.
 */
package org.galsavik.meet.chat.fragments;

public interface ChatMainFragment_GeneratedInjector {
  void injectChatMainFragment(ChatMainFragment chatMainFragment);
}
