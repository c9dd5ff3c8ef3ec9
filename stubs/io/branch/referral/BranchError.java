package io.branch.referral;

// Stand-in for a Branch error; the stand-in reports none.
public class BranchError {
}
