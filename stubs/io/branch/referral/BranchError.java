// Stand-in for a Branch error; the stand-in reports none.
package io.branch.referral;

public class BranchError {
}
