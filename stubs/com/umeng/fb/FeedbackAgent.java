// Stand-in for Umeng's feedback SDK, which no registry here serves: the code only declares a field of this type
// and never creates one.
package com.umeng.fb;

public class FeedbackAgent {
}
