/*
 * Component contract that fills the injected fields of a ChatVideoAndAudioPreviewFragment.
 */
package org.galsavik.meet.chat.fragments;

public interface ChatVideoAndAudioPreviewFragment_GeneratedInjector {
  void injectChatVideoAndAudioPreviewFragment(
      ChatVideoAndAudioPreviewFragment chatVideoAndAudioPreviewFragment);
}
